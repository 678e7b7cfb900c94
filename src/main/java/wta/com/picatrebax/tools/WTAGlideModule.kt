package wta.com.picatrebax.tools

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import java.io.InputStream

/**
 * Makes Glide's compiler generate GlideApp here, and lets Glide load Firebase Storage references.
 */
@GlideModule
class WTAGlideModule : com.bumptech.glide.module.AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // With this loader, a StorageReference can be passed to Glide's load and read as a stream.
        // append adds it after Glide's own loaders.
        registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }
}
