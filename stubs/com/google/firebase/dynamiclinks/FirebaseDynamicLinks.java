// Stand-in for Firebase Dynamic Links: shortens links in-process (short path = hash of the long link)
// and reads the deep link out of the intent that opened the app, resolving short links it made.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private final Map<String, Uri> longLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    synchronized Uri shorten(Uri longLink) {
        Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                .path(Integer.toHexString(longLink.toString().hashCode())).build();
        longLinks.put(shortLink.toString(), longLink);
        return shortLink;
    }

    // The result is null when the intent carries no link
    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        Uri uri = intent == null ? null : intent.getData();
        // Only short links shortened in this process resolve; Firebase resolves any of its short
        // links through its service.
        if (uri != null && longLinks.containsKey(uri.toString())) uri = longLinks.get(uri.toString());
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter("link") != null) {
            uri = Uri.parse(uri.getQueryParameter("link"));
        }
        source.setResult(uri == null ? null : new PendingDynamicLinkData(uri));
        return source.getTask();
    }
}
