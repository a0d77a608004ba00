/*
 * Drives a list of lesson threads and lets the user download each thread's conversation audio. The
 * constructor records, for each thread, whether all of its conversation files already exist under
 * the LES folder on external storage. getView reads that record to choose the button icon and, if
 * files are missing, attaches a click handler. When online, the handler starts one DownloaderTask
 * per missing file, and all of them share the row's progress bar. Both the check and the download
 * build the file name as "<thread name> - <conversation id>", so the two must stay in step.
 */
package prinonix.learnenglishspeaking.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import prinonix.helper.ConnectionDetector;
import prinonix.learnenglishspeaking.R;
import prinonix.learnenglishspeaking.data.MyDatabase;
import prinonix.learnenglishspeaking.download.FileDownload;
import prinonix.learnenglishspeaking.model.Conversation;

public class ThreadListAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	private List<prinonix.learnenglishspeaking.model.Thread> threadItems;
	private LayoutInflater inflater;
	private MyDatabase db;
	private int counter = 0;
	public ConnectionDetector cd;
	private Timer timer;
	/**
	 * Holds the tasks started and not yet finished; each task removes itself at the end of
	 * onPostExecute, and the list's size feeds the remaining-downloads toast.
	 */
	public ArrayList<DownloaderTask> DownloadList = new ArrayList<ThreadListAdapter.DownloaderTask>();
	/**
	 * Gets the row's progress bar added once for every online click on a not-yet-downloaded row.
	 */
	public ArrayList<NumberProgressBar> progressbarlist = new ArrayList<NumberProgressBar>();
	/**
	 * Holds one flag per thread, in displayList order, and is filled only in the constructor.
	 */
	public ArrayList<Boolean> downloaded = new ArrayList<Boolean>();

	/**
	 * Runs one conversation query and several file-existence checks per thread on the calling
	 * thread, so construction time grows with the number of threads and conversations.
	 */
	public ThreadListAdapter(Context context, Activity activity,
			List<prinonix.learnenglishspeaking.model.Thread> displayList,
			Integer category_id) {
		this.context = context;
		this.activity = activity;
		this.threadItems = displayList;
		cd = new ConnectionDetector(context);
		db = new MyDatabase(context);
		// Check downloaded
		for (int i = 0; i < displayList.size(); i++) {
			ArrayList<Conversation> listConversation = new ArrayList<Conversation>();
			// A thread is marked downloaded only if every one of its conversation files exists;
			// one missing file makes it false.
			boolean check = true;
			listConversation = db.getListConversation(
					displayList.get(i).getCategory1(), displayList.get(i)
							.getCategory2());
			for (int j = 0; j < listConversation.size(); j++) {
				if (checkDownloaded(displayList.get(i).getName() + " - "
						+ listConversation.get(j).getId().toString()) == false) {
					check = false;
				}
			}
			downloaded.add(check);
		}

	}

	@Override
	public int getCount() {
		return threadItems.size();
	}

	@Override
	public prinonix.learnenglishspeaking.model.Thread getItem(int location) {
		return threadItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final prinonix.learnenglishspeaking.model.Thread thread = threadItems
				.get(position);

		// Creates the inflater on the first call only and reuses it after that.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_lv_thread, null,
					true);

			holder = new ViewHolder();

			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_thread_layout);
			holder.category2 = (TextView) convertView
					.findViewById(R.id.category2);
			holder.category1 = (TextView) convertView
					.findViewById(R.id.category1);
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.btndownload = (ImageButton) convertView
					.findViewById(R.id.btn_download);
			holder.progressbar = (NumberProgressBar) convertView
					.findViewById(R.id.progessbar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The flag comes from the constructor and is not updated by downloads started here;
		// onClick switches the icon directly instead.
		if (downloaded.get(threadItems.indexOf(thread)) == true) {
			// Clears the listener because a recycled row view may still carry the click handler
			// from a thread that was not downloaded.
			holder.btndownload.setOnClickListener(null);
			holder.btndownload.setBackgroundResource(R.drawable.ic_download_active);
		} else {
			// Gives the anonymous listener a final copy of the holder to use.
			final ViewHolder clickHolder = holder;

			holder.btndownload.setBackgroundResource(R.drawable.icon_download);
			holder.btndownload.setOnClickListener(new View.OnClickListener() {

				// Captures the row position at bind time, so the click works on the thread shown
				// when the row was bound.
				private int pos = position;

				@Override
				public void onClick(View v) {
					if (cd.isConnectingToInternet()) {
						clickHolder.btndownload.setBackgroundResource(R.drawable.ic_download_active);
						prinonix.learnenglishspeaking.model.Thread thread_temp = threadItems
								.get(pos);

						ArrayList<Conversation> listConversation = new ArrayList<Conversation>();
						listConversation = db.getListConversation(
								thread_temp.getCategory1(),
								thread_temp.getCategory2());
						clickHolder.progressbar.setVisibility(View.VISIBLE);
						// Queues only files whose .mp3 is absent; a file still sitting as .temp
						// counts as absent, so a second click queues it again.
						for (int i = 0; i < listConversation.size(); i++) {
							// Check if file downloaded
							if (checkDownloaded(thread_temp.getName() + " - "
									+ listConversation.get(i).getId()
											.toString()) == false) {

								FileDownload filedownloader = new FileDownload();
								filedownloader.setFilename(thread_temp
										.getName()
										+ " - "
										+ listConversation.get(i).getId()
												.toString());
								filedownloader.setUrl(listConversation.get(i)
										.getAudioUrl());
								filedownloader.setThreadid(thread_temp
										.getCategory2());
								// Every task for this thread reports progress to the same bar, so
								// the bar shows whichever task updated it last.
								filedownloader
										.setProgressBar(clickHolder.progressbar);

								DownloaderTask dowloader = new DownloaderTask();

								// Set percent and progressbar
								dowloader.setFiledownload(filedownloader);

								dowloader.execute();

								DownloadList.add(dowloader);
							}
						}

						progressbarlist.add(clickHolder.progressbar);
					} else {
						showAlertDialog(
								activity,
								context.getString(R.string.internet_disconnect_title),
								context.getString(R.string.internet_disconnect_description),
								false);
					}
				}
			});
		}

		holder.category1.setText(String.valueOf(thread.getCategory1()));
		holder.category2.setText(String.valueOf(thread.getCategory2()));
		holder.title.setText(thread.getName());
		holder.description.setText(Html.fromHtml(thread.getDescription()));
		// Resets the bar on every bind, because a recycled view may still show progress left over
		// from another row.
		holder.progressbar.setProgress(0);

		return convertView;
	}

	/**
	 * status picks the dialog icon, and the OK handler does nothing beyond the dialog closing.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);

		alertDialog.setMessage(message);

		alertDialog.setIcon((status) ? R.drawable.ic_about : R.drawable.ic_new);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();
	}

	/**
	 * Builds the path from the external storage root, for example "Greetings - 3" gives
	 * <root>/LES/Greetings - 3.mp3, and reports whether that file exists.
	 */
	public boolean checkDownloaded(String filename) {
		String file_path = Environment.getExternalStorageDirectory().toString()
				+ "/LES/" + filename + ".mp3";
		File file = new File(file_path);

		return file.exists();
	}

	static class ViewHolder {
		RelativeLayout itemLayout;
		ImageButton btndownload;
		TextView title;
		TextView category1;
		TextView category2;
		TextView description;
		NumberProgressBar progressbar;

	}

	/**
	 * Downloads one file, described by the FileDownload set through setFiledownload; the varargs
	 * passed to execute are not read.
	 */
	class DownloaderTask extends AsyncTask<FileDownload, String, String> {
		public FileDownload downloader = new FileDownload();
		public String filetemp = null;
		public String filedone = null;

		public FileDownload getFiledownload() {
			return downloader;
		}

		public void setFiledownload(FileDownload file) {
			this.downloader = file;
		}

		/**
		 * Shows the progress bar before the download starts
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the bar is already visible when the
			// first progress update arrives.
			downloader.getProgressBar().setVisibility(View.VISIBLE);

		}

		/**
		 * Downloading file in background thread
		 * */

		@Override
		protected String doInBackground(FileDownload... filedownload) {
			try {
				URL url = new URL(downloader.getUrl());

				// The connection is used only to read the content length; url.openStream below
				// makes a second request for the body.
				URLConnection conection = url.openConnection();
				conection.connect();

				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();

				downloader.setLengtotal(lenghtOfFile);

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// directory doesn't exists
					File f = new File(Environment.getExternalStorageDirectory(),
							"LES");
					// Creates the LES folder only when external storage is mounted.
					if (!f.exists())
						f.mkdirs();

				}

				// Writes to a .temp file and leaves the rename to .mp3 for onPostExecute, so
				// checkDownloaded never sees a partly written file as finished.
				filetemp = Environment.getExternalStorageDirectory().toString()
						+ "/LES/" + downloader.getFilename() + ".temp";
				filedone = Environment.getExternalStorageDirectory().toString()
						+ "/LES/" + downloader.getFilename() + ".mp3";

				OutputStream output = new FileOutputStream(filetemp);

				byte data[] = new byte[1024];

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					downloader.setLengdownload(total);

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				// A download cut short is not renamed to .mp3.
				filetemp = null;
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			downloader.setPercent(Integer.parseInt(progress[0]));
			// Parses the percent back from the string published in doInBackground and shows it on
			// the shared bar.
			downloader.getProgressBar().setProgress(
					Integer.parseInt(progress[0]));
		}

		/**
		 * Renames the finished file, updates the progress bar and reports the
		 * remaining downloads
		 * **/
		protected void onPostExecute(String file_url) {
			// Renames only when doInBackground did not fail, since the catch block sets filetemp
			// to null.
			if (filetemp != null) {
				File file = new File(filetemp);
				File file2 = new File(filedone);

				file.renameTo(file2);
			}

			// A size of 1 means this task is the only one left, so the bar is hidden and the
			// finished message is shown.
			if (DownloadList.size() == 1) {

				downloader.getProgressBar().setVisibility(View.INVISIBLE);

				String download_finished = context
						.getString(R.string.download_finished);
				Toast.makeText(context, download_finished, Toast.LENGTH_SHORT)
						.show();

			} else {
				// The bar is hidden only when no other running task belongs to this task's
				// thread, judged by the Category2 id stored in setThreadid.
				boolean threadDone = true;
				for (DownloaderTask task : DownloadList)
					if (task != this && task.downloader.getThreadid() == downloader.getThreadid())
						threadDone = false;
				if (threadDone) {
					downloader.getProgressBar().setVisibility(View.INVISIBLE);
				}

				String download_remaining = context
						.getString(R.string.download_remaining);
				// Counts this task, which is still in the list, so a size of 3 shows "2"
				// remaining.
				Toast.makeText(
						context,
						String.format(download_remaining,
								String.valueOf(DownloadList.size() - 1)),
						Toast.LENGTH_SHORT).show();
			}
			downloader.getProgressBar().setProgress(0);
			// Removes the task last, so the size checks above still include it.
			DownloadList.remove(this);
		}

	}

	/**
	 * Does the same all-files-present check as the constructor for a single thread, but in the
	 * background, and marks the given button active when every file exists.
	 */
	class CheckDownload extends AsyncTask<String, String, String> {
		Integer category1, category2;
		Boolean check;
		String name;
		ImageButton button_download;
		ArrayList<Conversation> listConversation = new ArrayList<Conversation>();

		public void setData(Integer t1, Integer t2, String name,
				ImageButton button) {
			category1 = t1;
			category2 = t2;
			this.name = name;
			button_download = button;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets the flag on each run, so it is false only if a file is missing in this run.
			check = true;
		}

		/**
		 * Checks in background whether every conversation file is downloaded
		 * */

		@Override
		protected String doInBackground(String... params) {
			try {

				listConversation = db.getListConversation(category1, category2);
				for (int i = 0; i < listConversation.size(); i++) {
					Log.d("CHECK---",
							name + " - "
									+ listConversation.get(i).getId()
											.toString());

					if (checkDownloaded(name + " - "
							+ listConversation.get(i).getId().toString()) == false) {
						check = false;

					}
				}

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}

			return null;
		}

		/**
		 * Marks the button as downloaded when all files exist
		 * **/
		protected void onPostExecute(String file_url) {
			if (check == true) {
				button_download
						.setBackgroundResource(R.drawable.ic_download_active);
			}
		}

	}
}
