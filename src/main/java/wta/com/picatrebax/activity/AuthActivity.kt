/*
 * Turns a Google account into a signed-in app user in three asynchronous steps. The sign-in button
 * shows the wait overlay and starts the Google sign-in screen for a result. handleSignInResult
 * then asks AuthViewModel to resolve the returned account to a User. Finally,
 * firebaseAuthWithGoogle signs that account into Firebase, stores the user locally and calls
 * openMain. Each of the three failure paths hides the overlay and leaves the user here, while the
 * start-now button skips all three steps.
 */
package wta.com.picatrebax.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProvider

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

import dagger.android.AndroidInjection

import javax.inject.Inject

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.loading_listeners.ItemLoadingListener
import wta.com.picatrebax.firesrore.models.User
import wta.com.picatrebax.fragment.IS_FROM_MAIN
import wta.com.picatrebax.repository.SharedPreferencesRepo
import wta.com.picatrebax.room.CoursesDatabase
import wta.com.picatrebax.tools.AnalyticUtil
import wta.com.picatrebax.view_model.AuthViewModel

/**
 * First screen of a user without an account: Google sign-in, or starting without an account.
 * Both open MainActivity; started from the themes screen (IS_FROM_MAIN) it finishes with a result
 * instead.
 */
class AuthActivity : InternetActivity() {

    // Written by AuthActivity_MembersInjector, so it must not be private
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Built in onCreate from the injected factory; it resolves the Google account to a User before
     * Firebase sign-in runs.
     */
    private lateinit var viewModel: AuthViewModel
    private lateinit var auth: FirebaseAuth
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Hidden again only on failure; on success the activity finishes with the overlay still up.
     */
    private lateinit var waitDialogue: View

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first so that factory is set before the ViewModel is built below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Comes after super.onCreate but before setContentView, so the inflated layout takes this
        // theme.
        setTheme(R.style.AppThemeAuth)
        setContentView(R.layout.activity_auth)
        viewModel = ViewModelProvider(this, factory).get(AuthViewModel::class.java)
        auth = Firebase.auth

        // requestIdToken makes the returned account carry the ID token that firebaseAuthWithGoogle
        // turns into a Firebase credential.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        waitDialogue = findViewById(R.id.waitDialog)

        findViewById<View>(R.id.googleSignIn).setOnClickListener {
            waitDialogue.visibility = View.VISIBLE
            startActivityForResult(mGoogleSignInClient.signInIntent, SIGN_IN_REQUEST)
        }
        findViewById<View>(R.id.startNow).setOnClickListener {
            AnalyticUtil(this).startNow()
            openMain()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SIGN_IN_REQUEST) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a cancelled or failed sign-in as ApiException, which the catch
            // below handles.
            val account = completedTask.getResult(ApiException::class.java)!!
            // Firebase sign-in runs with the same account, and only after it resolves to a User; a
            // loading error just drops the overlay.
            viewModel.auth(
                account,
                CoursesDatabase.getInstance(this),
                AnalyticUtil(this),
                SharedPreferencesRepo(this),
                object : ItemLoadingListener<User> {
                    override fun onItemLoaded(item: User) {
                        firebaseAuthWithGoogle(account, item)
                    }

                    override fun onLoadingError() {
                        waitDialogue.visibility = View.GONE
                    }
                }
            )
        } catch (e: ApiException) {
            // A cancelled or failed sign-in leaves the user on this screen
            waitDialogue.visibility = View.GONE
            Log.w("TAG", "signInResult:failed code=" + e.statusCode)
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount, user: User) {
        // The access token is not needed here; the ID token alone makes the credential.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Written only after Firebase accepts the credential, so a refused credential
                    // leaves no local login.
                    SharedPreferencesRepo(this)
                        .login(user.id, user.name, user.email, user.expCount, user.coinsCount, user.level)
                    openMain()
                } else {
                    waitDialogue.visibility = View.GONE
                    Log.w("TAG", "signInWithCredential:failure", task.exception)
                }
            }
    }

    private fun openMain() {
        // When opened with IS_FROM_MAIN, the caller is still running and only gets RESULT_OK;
        // otherwise MainActivity is started. finish runs in both cases, so back does not return to
        // this screen.
        if (intent.getBooleanExtra(IS_FROM_MAIN, false)) {
            setResult(Activity.RESULT_OK)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    companion object {
        const val SIGN_IN_REQUEST = 42
    }
}
