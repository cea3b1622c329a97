// Stand-in for the Geniee interstitial SDK (an ad service that can't be had here): load answers
// onReceiveSetting for a zone id above 0, else onFailedToReceiveSetting; show opens a plain
// dialog whose buttons report onButtonClick(index) and whose closing reports onClose.
package jp.co.privonia.gnadsdk.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class GNInterstitial {
	private final int zoneId;
	private GNInterstitialListener listener;
	private GNInterstitialDialogListener dialogListener;

	public GNInterstitial(Context context, int zoneId) {
		this.zoneId = zoneId;
	}

	public void setLogPriority(int priority) {
	}

	public void setListener(GNInterstitialListener listener) {
		this.listener = listener;
	}

	public void setDialoglistener(GNInterstitialDialogListener listener) {
		this.dialogListener = listener;
	}

	public void load(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (zoneId > 0) {
					listener.onReceiveSetting();
				} else {
					listener.onFailedToReceiveSetting();
				}
			}
		});
	}

	public void show(Activity activity) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onButtonClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 2);
				}
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("zone " + zoneId)
				.setPositiveButton("OK", click)
				.setNegativeButton("Close", click)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (dialogListener != null) {
					dialogListener.onClose();
				}
			}
		});
		dialog.show();
	}

	public interface GNInterstitialListener {
		void onReceiveSetting();

		void onFailedToReceiveSetting();
	}

	public interface GNInterstitialDialogListener {
		void onClose();

		void onButtonClick(int buttonIndex);
	}
}
