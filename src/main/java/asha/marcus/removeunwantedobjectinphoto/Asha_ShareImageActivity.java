/*
 * Reads a file path from the "imageID" string extra and decodes that file straight into the
 * ImageView when created. A click on the share button wraps the same path in a file Uri and sends
 * it as an image/jpeg ACTION_SEND through a chooser titled "Share Image".
 */
package asha.marcus.removeunwantedobjectinphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import java.io.File;

/** Shows the saved photo and shares it through the system chooser. */
public class Asha_ShareImageActivity extends Activity implements OnClickListener {
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asha_activity_share_image);
        // Kept in a field because onClick builds the shared Uri from this same path.
        imagePath = getIntent().getStringExtra("imageID");
        ((ImageView) findViewById(R.id.share_image))
                .setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.share_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        startActivity(Intent.createChooser(share, "Share Image"));
    }
}
