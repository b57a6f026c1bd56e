// Stand-in for photoview.PhotoViewAttacher: the app names the pinch-zoom attacher in the package
// "photoview"; this hands it on to the served PhotoView library (uk.co.senab.photoview).
package photoview;

import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {
    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
