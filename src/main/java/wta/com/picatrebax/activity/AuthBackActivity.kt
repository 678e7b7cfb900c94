/*
 * Signs the user in with Google and Firebase, then returns a result code telling the caller
 * whether the account is new or returning. Tapping the Google button starts the Google sign-in
 * screen and swaps the form for a wait animation. The reply arrives in onActivityResult and goes
 * to handleSignInResult, which hands the account to AuthViewModel.auth. When that yields a User,
 * firebaseAuthWithGoogle exchanges the Google ID token for a Firebase session, saves the user in
 * shared preferences and finishes. On the error paths that reach showForm, the wait animation is
 * replaced by the form again.
 */
package wta.com.picatrebax.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.NewUser
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.AuthViewModel

/**
 * Result code sent back when the signed-in user is not a NewUser; a NewUser gets RESULT_OK
 * instead.
 */
const val OLD_USER = 32

/**
 * Intent extra that picks the course-page texts and analytics event in onCreate; when absent it
 * defaults to false.
 */
const val IS_FROM_COURSE = "is_from_course"

class AuthBackActivity : InternetActivity() {

    private lateinit var viewModel: AuthViewModel
    private lateinit var auth: FirebaseAuth
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Wait animation, visible only between the sign-in tap and either finishing or showForm.
     */
    lateinit var waitDialogue: LottieAnimationView
    /**
     * Sign-in form, hidden together with arrowBack while sign-in runs.
     */
    lateinit var hidingLayout: LinearLayout
    lateinit var arrowBack: AppCompatImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(R.style.AppThemeAuth)
        setContentView(R.layout.activity_auth_back)
        viewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        auth = Firebase.auth

        // requestIdToken is needed because firebaseAuthWithGoogle builds its Firebase credential
        // from account.idToken.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        waitDialogue = findViewById(R.id.waitDialog)
        hidingLayout = findViewById(R.id.hidingLinearLayout)
        arrowBack = findViewById(R.id.backButton)

        // When the extra is true, the screen shows the "save progress" text; when false, that text
        // is removed from the layout with GONE.
        if (intent.getBooleanExtra(IS_FROM_COURSE, false)) {
            AnalyticUtil(this).openLoginPageFromCourse()

            findViewById<TextView>(R.id.authTextView).text =
                getString(R.string.log_in_with_google)
            findViewById<TextView>(R.id.saveProgressTextView).visibility =
                View.VISIBLE

        } else {
            AnalyticUtil(this).openBackLoginPage()

            findViewById<TextView>(R.id.authTextView).text =
                getString(R.string.please_log_in_with_google)
            findViewById<TextView>(R.id.saveProgressTextView).visibility =
                View.GONE

        }
    }

    override fun onStart() {
        super.onStart()
        // Going back returns RESULT_CANCELED, so the caller can tell it apart from RESULT_OK and
        // OLD_USER.
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<LinearLayout>(R.id.googleSignIn).setOnClickListener {
            GlobalScope.launch {
                // The reply comes back to onActivityResult under this request code.
                startActivityForResult(mGoogleSignInClient.signInIntent, AuthActivity.SIGN_IN_REQUEST)
                runOnUiThread {
                    hidingLayout.visibility = View.GONE
                    arrowBack.visibility = View.GONE
                    waitDialogue.visibility = View.VISIBLE
                    waitDialogue.playAnimation()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for other request codes are ignored.
        if (requestCode == AuthActivity.SIGN_IN_REQUEST) {
            GlobalScope.launch {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            if (!completedTask.isSuccessful) {
                runOnUiThread { showForm() }
            }

            // getResult throws ApiException when the sign-in failed, which the catch below
            // handles.
            val account = completedTask.getResult(ApiException::class.java)!!

            // viewModel.auth decides which User is loaded; its callbacks choose between continuing
            // to Firebase and restoring the form.
            viewModel.auth(
                account,
                CoursesDatabase.getInstance(this),
                AnalyticUtil(this),
                SharedPreferencesRepo(this),
                object : ItemLoadingListener<User> {
                    override fun onItemLoaded(item: User) {
                        firebaseAuthWithGoogle(account, item)
                    }

                    // The form and back arrow come back, as after a failed Google sign-in
                    override fun onLoadingError() {
                        runOnUiThread { showForm() }
                    }
                }
            )

        } catch (e: ApiException) {
            // The Google status code is logged; no result is set and the activity stays open.
            Log.w("TAG", "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * The listener is bound to this activity, so its callback runs on the main thread and may
     * touch views directly.
     */
    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount, user: User) {
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // The user is saved to shared preferences only after Firebase accepts the
                    // credential.
                    SharedPreferencesRepo(this)
                        .login(
                            user.id,
                            user.name,
                            user.email,
                            user.expCount,
                            user.coinsCount,
                            user.level
                        )
                    // The result code tells the caller whether the account was created now
                    // (RESULT_OK) or existed before (OLD_USER).
                    if (user is NewUser) {
                        setResult(Activity.RESULT_OK)
                    } else {
                        setResult(OLD_USER)
                    }
                    finish()
                } else {
                    // If the Firebase sign-in fails, the form comes back so the user can try
                    // again.
                    showForm()
                    Log.w("TAG", "signInWithCredential:failure", task.exception)
                }
            }
    }

    /** Stops the wait animation and shows the sign-in form and the back arrow again. */
    private fun showForm() {
        waitDialogue.visibility = View.GONE
        hidingLayout.visibility = View.VISIBLE
        arrowBack.visibility = View.VISIBLE
        waitDialogue.pauseAnimation()
    }
}
