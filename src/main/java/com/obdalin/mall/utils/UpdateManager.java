/*
 * Offers an app update in two steps. A notice dialog shows the release text; confirming it opens a
 * progress dialog, and a background thread streams the APK from apkUrl into a fixed file while
 * posting messages to mHandler. The handler redraws the bar, moves a percent label and an icon
 * along its filled edge, and on finish or error stops the stall watchdog. On success it launches
 * the package installer and kills the process. interceptFlag is shared by both threads: the first
 * finish or error sets it, which ends the read loop and turns later finish or error messages into
 * no-ops.
 */
package com.obdalin.mall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager {
    /**
     * Message codes: DOWN_UPDATE redraws progress, DOWN_OVER means every expected byte arrived,
     * UPDATE_ERROR means a stall, a short body or an I/O failure.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private final int UPDATE_ERROR = 3;
    /**
     * Every download writes to this one path, overwriting any earlier APK, and installApk reads
     * the same path.
     */
    private static final String savePath = TelephoneUtils.getPath("maibeimall") + "/";
    private static final String saveFileName = savePath + "maibeimall.apk";

    private ProgressBar progressBar;
    private TextView tv_progress;
    private ImageView iv_progress;
    private Thread downLoadThread;
    /**
     * Set only in the handler, by whichever of DOWN_OVER or UPDATE_ERROR is handled first; the
     * download thread checks it after each write.
     */
    private boolean interceptFlag = false;
    /**
     * Percent from 0 to 100, written by the download thread and read by the handler and the
     * watchdog.
     */
    private int progress;
    private Context mContext;
    private View containerView;
    private String apkUrl;
    private String explain;
    private String upgradeType;
    private Timer errorTimer;
    /**
     * Milliseconds both before the first watchdog check and between later checks.
     */
    private final int CHECK_PROGRESS_TIME = 8000;
    /**
     * Byte count seen at the previous watchdog tick; it starts at 0, so a download with no bytes
     * by the first tick counts as stalled.
     */
    private int lastCount = 0;
    private TimerTask timerTask;


    /**
     * The download thread never touches views; it only posts codes here, and all view work happens
     * in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    progressBar.setProgress(progress);
                    tv_progress.setText(progress + "%");
                    //先开始测量进度条宽度
                    int w_measure_spec  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h_measure_spec  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    // marginLeft assumes the bar is centred in containerView. Example: container
                    // 600 px and bar 500 px give (600 - 500) / 2 = 50.
                    int progressLength = progressBar.getMeasuredWidth();
                    containerView.measure(w_measure_spec, h_measure_spec);
                    int max_width = containerView.getMeasuredWidth();
                    int marginLeft = (max_width - progressLength) / 2;

                    tv_progress.measure(w_measure_spec, h_measure_spec);
                    int tvWidth = tv_progress.getMeasuredWidth();
                    iv_progress.measure(w_measure_spec, h_measure_spec);
                    int ivWidth = iv_progress.getMeasuredWidth();

                    //进度条到达多少
                    int reachedWidth = (progressLength * progress) / 100;
                    //进度条剩余宽度
                    int unReachedWidth = progressLength - reachedWidth;

                    // The label shows only if the filled part fits it plus a 10 px gap, and its
                    // right edge sits 10 px before the fill end. Example: bar 500 px at 40% gives
                    // reached 200; with tvWidth 60 and marginLeft 50, leftMargin = 50 + 200 - 70 =
                    // 180.
                    if(reachedWidth >= tvWidth + 10){
                        tv_progress.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_progress.getLayoutParams();
                        int reductWidth = tvWidth + 10;
                        layoutParams.leftMargin = marginLeft + reachedWidth - reductWidth;
                        tv_progress.setLayoutParams(layoutParams);
                    }else {
                        tv_progress.setVisibility(View.GONE);
                    }

                    // The icon sits 10 px past the fill end and hides once the unfilled part is
                    // not wider than icon plus 10 px. Example: reached 200 and marginLeft 50 give
                    // leftMargin 260.
                    if(unReachedWidth > ivWidth  + 10){
                        iv_progress.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) iv_progress.getLayoutParams();
                        int addWidth = 10;
                        layoutParam.leftMargin =  marginLeft + reachedWidth + addWidth;
                        iv_progress.setLayoutParams(layoutParam);
                    }else {
                        iv_progress.setVisibility(View.GONE);

                    }
                    break;
                case DOWN_OVER:
                    // One-shot guard, so a late watchdog error after success, or a repeated
                    // message, does nothing. Setting the flag also makes the read loop stop.
                    if (interceptFlag) break;
                    interceptFlag = true ;
                    // The watchdog is stopped before installing so it cannot post an error for a
                    // finished download.
                    errorTimer.cancel();
                    timerTask.cancel();
                    timerTask = null;
                    errorTimer = null;
                    installApk();
                    break;
                case UPDATE_ERROR:
                    // Same guard as DOWN_OVER. After the toast the download dialog stays open, and
                    // Back then goes through onKeyListener.
                    if (interceptFlag) break;
                    interceptFlag = true ;
                    errorTimer.cancel();
                    timerTask.cancel();
                    timerTask = null;
                    errorTimer = null;
                    ToastUtil.showToast(mContext,"下载速度过慢，请退出重试");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only stores the values; nothing shows until showNoticeDialog. An upgradeType of "1" makes
     * the update forced throughout this class.
     */
    public UpdateManager(Context mContext, String apkUrl, String explain, String upgradeType) {
        this.mContext = mContext;
        this.apkUrl = apkUrl;
        this.explain = explain;
        this.upgradeType = upgradeType;
    }

    /**
     * Shared by both dialogs. Only the first Back press (repeat count 0) is consumed: a forced
     * update exits the process, otherwise changeLight runs and the dialog closes. Other keys
     * return false and get default handling.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if ("1".equals(upgradeType)) {
                    System.exit(0);
                } else {
                    TelephoneUtils.changeLight(mContext);
                    dialog.dismiss();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 显示软件更新对话框
     */
    public void showNoticeDialog() {
        View container = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_show, null);
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        dialog.setOnKeyListener(onKeyListener);
        dialog.setContentView(container);
        ImageView cancel = (ImageView) container.findViewById(R.id.iv_update_cancel);
        TextView tv_explain = (TextView) container.findViewById(R.id.tv_explain);
        TextView updateBtn = (TextView) container.findViewById(R.id.tv_upload);
        tv_explain.setText(explain);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener before the download dialog opens.
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephoneUtils.changeLight(mContext);
                dialog.dismiss();
            }
        });

        // Every way of closing ends here, pairing with the changeDark call before show. The close
        // icon and the Back key also call changeLight themselves, so it can run twice.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TelephoneUtils.changeLight(mContext);
            }
        });
        // A forced update hides the close icon and blocks outside-touch cancel, leaving only the
        // update button, or Back, which exits.
        if ("1".equals(upgradeType)) {
            dialog.setCancelable(false);
            cancel.setVisibility(View.GONE);
        } else {
            dialog.setCancelable(true);
            cancel.setVisibility(View.VISIBLE);
        }
        TelephoneUtils.changeDark(mContext);
        dialog.show();
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        // The views are kept in fields because the handler reads them on every progress message,
        // so they must be set before downloadApk starts the thread.
        containerView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        tv_progress = (TextView) containerView.findViewById(R.id.tv_progress);
        iv_progress = (ImageView) containerView.findViewById(R.id.iv_progress);
        dialog.setOnKeyListener(onKeyListener);

        progressBar = (ProgressBar) containerView.findViewById(R.id.pb_progress);

        dialog.setContentView(containerView);
        // This blocks only the default cancel; Back still reaches onKeyListener set above.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TelephoneUtils.changeLight(mContext);
            }
        });
        dialog.show();

        downloadApk();
    }

    /**
     * 下载apk的线程
     */
    private Runnable mdownApkRunnable = new Runnable() {
        // Running byte total, kept in the runnable so the watchdog task can read it.
        int count = 0;

        @Override
        public void run() {
            try {

                // Each tick posts UPDATE_ERROR if count has not moved since the last tick and
                // progress is below 100, otherwise it records the new count. Example: no bytes
                // between two 8 s ticks shows the slow-download toast.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if(lastCount == count){
                            if(progress < 100){
                                mHandler.sendEmptyMessage(UPDATE_ERROR);
                            }

                        }else {
                            lastCount = count;
                        }
                    }
                };
                // Daemon timer, started before connecting, so a slow connect also counts as a
                // stall.
                errorTimer  = new Timer(true);

                errorTimer.schedule(timerTask, CHECK_PROGRESS_TIME, CHECK_PROGRESS_TIME);

                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength gives -1 when the size is unknown; progress then stays 0, and
                // the end check count < length is false, so the download is treated as complete.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(savePath);
                if (!file.exists()) {
                    // mkdir creates only the last directory level of savePath.
                    file.mkdir();
                }
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int numread = 0;

                while (true) {
                    byte buf[] = new byte[1024];
                    numread = is.read(buf);
                    // read returns -1 at end of stream, and Math.max keeps that from lowering
                    // count.
                    count += Math.max(numread, 0);
                    // Example: 2048 of 10240 bytes gives (2048 / 10240) * 100 = 20.
                    progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                    //更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // DOWN_UPDATE is posted before this check, so the last percentage is drawn
                    // before the result is handled. A body shorter than the declared length is
                    // reported as an error.
                    if (numread <= 0) {
                        //读完：下载完整则通知安装，否则报错
                        mHandler.sendEmptyMessage(count < length ? UPDATE_ERROR : DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                    // Stops once the handler has set the flag, for example after a watchdog error;
                    // the partial file stays on disk.
                    if (interceptFlag)
                        break;
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                // A malformed URL posts nothing here; count stays 0, so the watchdog posts
                // UPDATE_ERROR at its first tick.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O failures report the error at once instead of waiting for the watchdog.
                mHandler.sendEmptyMessage(UPDATE_ERROR);
            }
        }

    };

    /**
     * 下载apk
     */
    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * 安装apk
     */
    private void installApk() {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            // If there is no downloaded file, it returns without a message.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.obdalin.mall.installapk", apkfile);
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
        // The process is killed right after the installer is launched, so control never returns to
        // the app from here.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
