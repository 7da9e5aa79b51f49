package hu.jalmetra.bajasomborgreenways.Adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.bajasomborgreenways.Activity.GalleryActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Gallery pages, one image each. The type tells what the list holds (the GalleryActivity type
 * codes): SightImage, EventImage, or ImageGallery of a tour or a tour stop. An image is a local
 * file or a web address; web images are loaded in the background.
 */
public class ImageAdapter extends PagerAdapter {

	private List<?> images;
	private int type;

	public ImageAdapter(List<?> images, int type) {
		this.images = images;
		this.type = type;
	}

	private String getImagePath(int position) {
		Object image = images.get(position);
		switch (type) {
			case GalleryActivity.TYPE_SIGHT:
				return ((SightImage) image).getUrl();
			case GalleryActivity.TYPE_EVENT:
				return ((EventImage) image).getUrl();
			default:
				// a tour's or a tour stop's
				return ((ImageGallery) image).getPath();
		}
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final String path = getImagePath(position);
		if (path != null && path.startsWith("http")) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					try {
						InputStream in = new URL(path).openStream();
						try {
							return BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			}.execute();
		} else if (path != null) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(path.replaceFirst("^file://", "")));
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
