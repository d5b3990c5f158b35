/*
 * Downloads the PDF at the URL given in the intent to one fixed file on external storage with
 * DownloadManager. Once that download's completion broadcast arrives, it shows the file in a
 * PDFView. onCreate deletes any earlier copy, reads the extras and sets the title bar, then
 * startDownload queues the request and registers the receiver. onDestroy unregisters the receiver.
 */
package com.zenvolix.financing.client.business.product;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.io.File;

public class ProductSpecificationActivity extends BaseFragmentActivity implements OnPageChangeListener{

    private PDFView pdfView;
    private String specUrl;
    String titleName;
    File downloadedFile;
    private long downloadId;
    private DownloadManager downloadManager;
    private String fileName = "tmp.pdf";
    /**
     * Every open writes to the same tmp.pdf in this directory.
     */
    String downloadDir = Environment.getExternalStorageDirectory() + "/DownLoad/";
    BroadcastReceiver downloadReceiver;


    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_sepecification);
        downloadedFile = new File(downloadDir+fileName);
        // Removes a copy left by an earlier open, so the exists check in showPdf only passes for a
        // file written by this download.
        if(downloadedFile.exists()){
            downloadedFile.delete();
        }
        if(getIntent()!=null){
            specUrl = getIntent().getStringExtra("sepecifiction_url");
            titleName = getIntent().getStringExtra("title_name");
        }
        pdfView = (PDFView)findViewById(R.id.pdfView);
        CommonTitleBar specCommonBar = (CommonTitleBar)findViewById(R.id.product_sepecification_commonbar);
        specCommonBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        specCommonBar.showLeftButton();
        if((titleName!=null)&&(!titleName.isEmpty())){
            specCommonBar.setTitleText(titleName);
        }

        startDownload();
    }

    private void startDownload(){
        // Without a URL, nothing is queued and no receiver is registered, so the page stays blank.
        if((downloadedFile!=null)&&(specUrl!=null)){
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(specUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationUri(Uri.fromFile(downloadedFile));
            downloadId = downloadManager.enqueue(request);
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast covers every download on the device, so only the id returned
                    // by enqueue shows the PDF. A missing extra reads as -1.
                    long receiverId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if(downloadId==receiverId){
                        showPdf();
                    }
                }
            };
            registerReceiver(downloadReceiver,intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when startDownload skipped registration, and unregistering a
        // receiver that was never registered throws.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    private void showPdf(){
        // The completion broadcast is also sent for failed downloads, so the file is shown only
        // when it exists.
        if(downloadedFile.exists()){
            pdfView.fromFile(downloadedFile).defaultPage(1).onPageChange(this).load();
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }
}
