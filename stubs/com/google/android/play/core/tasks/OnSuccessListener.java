// Stand-in for Play Core's OnSuccessListener (com.google.android.play.core:core 1.x).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
