/*
 * Downloads one image on a background thread through Glide and, once it arrives, puts it into a
 * LevelListDrawable shown inside a TextView, scaled up toward the screen width. The TextView comes
 * in as the first execute argument and is kept for the UI-thread step.
 */
package wta.com.picatrebax.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ImageGetter extends AsyncTask<TextView, Void, Bitmap> {
    private LevelListDrawable levelListDrawable;
    private Context context;
    private String source;
    private TextView textView;

    public ImageGetter(Context context, String source, LevelListDrawable levelListDrawable) {
        this.context = context;
        this.source = source;
        this.levelListDrawable = levelListDrawable;
    }

    @Override
    protected Bitmap doInBackground(TextView... params) {
        textView = params[0];
        try {
            Log.d("mnk", "Downloading the image from: " + source);
            // get() blocks this worker thread until Glide finishes; any failure becomes a null
            // result.
            return Glide.with(context).asBitmap().load(source).into(200, 200).get();
        } catch (final Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        try {
            BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);

            // The context must be an Activity for this display lookup; otherwise the cast throws
            // and nothing is updated.
            Point size = new Point();
            ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
            // Integer division: a 1080-pixel display and a 200-pixel bitmap give 5, so the bounds
            // become five times the bitmap size; a null bitmap throws here instead.
            int multiplier = size.x / bitmap.getWidth();
            Log.d("ffg", "multiplier: " + multiplier);
            levelListDrawable.addLevel(1, 1, d);
            levelListDrawable.setBounds(0, 0, bitmap.getWidth() * multiplier, bitmap.getHeight() * multiplier);
            levelListDrawable.setLevel(1);
            // Re-setting the text makes the TextView re-layout with the loaded image
            textView.setText(textView.getText());
        } catch (Exception e) { }
    }
}
