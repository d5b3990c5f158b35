package com.zenvolix.financing.client.chat.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class PhotoViewActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private PhotoViewActivity activity;
	private PhotoViewFragment photoFragment;
	private ImageButton downloadButton;
	public String imageUrl = "";
	public String sendFlag="0";

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	/**
	 * Copies in 1024-byte chunks until read reports no more bytes; the destination file is created
	 * or overwritten.
	 */
	public void copyFile(File source, File dest) throws IOException {
		InputStream is = new FileInputStream(source);
		OutputStream os = new FileOutputStream(dest);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = is.read(buffer)) > 0) {
			os.write(buffer, 0, length);
		}
		is.close();
		os.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		activity = this;

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_photo_view);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		downloadButton = (ImageButton) findViewById(R.id.img_download_btn);

		imageUrl = getIntent().getStringExtra("url");
		sendFlag=getIntent().getStringExtra("isSend");

		// The prefix turns the raw local path into a file URI for the image loader.
		if("1".equals(sendFlag))
		{
			imageUrl="file://"+imageUrl;
			System.out.println(imageUrl);
		}

		
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File baseDir = new File(Environment.getExternalStorageDirectory(), "fenvanex");
				if (!baseDir.exists()) {
					baseDir.mkdir();
				}

				// The source is the image loader's disk-cache entry for the URL, so saving relies
				// on the fragment having loaded and cached the image.
				File file = photoFragment.getImageFile();
				// The name is the current time to the second, with hyphens in place of colons.
				String imageName =  DateTime.now().toString("yyyy-MM-dd HH-mm-ss") + ".png";
				File savedFile = new File(baseDir, imageName);
				String savedPath = baseDir + "/" + imageName;
				try {
					copyFile(file, savedFile);

					Toast.makeText(getApplicationContext(), "图片已保存到路径" + savedPath, Toast.LENGTH_SHORT).show();
				
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The scan broadcast makes the saved file visible to gallery apps.
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedPath)));
			}
		});

		List<Fragment> fragments = new ArrayList<Fragment>();

		photoFragment = new PhotoViewFragment(imageUrl);
		fragments.add(photoFragment);

		// Titles are passed as null; nothing shown here asks the pager for page titles.
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), fragments, null);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		// For viewPager Listener
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixel) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

}
