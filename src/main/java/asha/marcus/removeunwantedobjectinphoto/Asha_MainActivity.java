/*
 * Runs with no layout of its own: onCreate asks the gallery to pick an image at once, and
 * onActivityResult passes the chosen content Uri to Asha_PaintAndCropActivity under the extra
 * "kOriImageUri". It then closes itself whatever the answer was.
 */
package asha.marcus.removeunwantedobjectinphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/** The start: asks the gallery for a photo and opens the paint screen on it. */
public class Asha_MainActivity extends Activity {
    static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing Intent starts nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            startActivity(new Intent(this, Asha_PaintAndCropActivity.class)
                    .putExtra("kOriImageUri", data.getData()));
        }
        // Reached on every path, so the start screen closes both after forwarding a pick and after
        // a cancel.
        finish();
    }
}
