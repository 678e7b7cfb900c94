// Stand-in for Firebase's Kotlin entry object, the receiver of the Firebase.* extensions.
package com.google.firebase.ktx

object Firebase
