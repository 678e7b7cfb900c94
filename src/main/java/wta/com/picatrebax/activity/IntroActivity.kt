/*
 * Shows a three-slide tutorial using AppIntro2 with a depth page transition. Skip and Done end it
 * the same way: each logs its own analytics event, stores the tutorial-shown flag and finishes the
 * activity.
 */
package wta.com.picatrebax.activity

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro2
import com.github.appintro.AppIntroCustomLayoutFragment
import com.github.appintro.AppIntroPageTransformerType
import wta.com.picatrebax.R
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.tools.RuntimeLocaleChanger

class IntroActivity: AppIntro2() {

    override fun attachBaseContext(base: Context) {
        // Wrapping the base context applies the runtime locale before any resources or layouts are
        // loaded.
        super.attachBaseContext(RuntimeLocaleChanger.wrapContext(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.intro_layout_1))
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.intro_layout_2))
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.intro_layout_3))

        setTransformer(AppIntroPageTransformerType.Depth)
        setIndicatorColor(R.color.normal_blue, R.color.disable_blue)
        // With the system back button locked, the tutorial can only be left through Skip or Done,
        // the two paths that set the flag.
        setSystemBackButtonLocked(true)
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)

        AnalyticUtil(this).skipTutorial()
        // Persisting the flag here lets other code see that the tutorial has been shown.
        SharedPreferencesRepo(this).setTutorialShowed(true)
        finish()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)

        AnalyticUtil(this).doneTutorial()
        // Marks the tutorial as shown, just as a skip does, so it is recorded as seen either way.
        SharedPreferencesRepo(this).setTutorialShowed(true)
        finish()
    }
}
