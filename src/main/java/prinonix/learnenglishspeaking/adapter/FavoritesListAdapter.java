/*
 * Fills a list view with favorite conversation threads, shows which ones have all their audio
 * files on external storage, and downloads the missing files on request. The constructor asks the
 * database for each thread's conversations and records one downloaded flag per thread, in the same
 * order as the thread list, and remove keeps the two lists in step. Tapping a row's download
 * button starts one DownloaderTask for each missing file. Each task writes a .temp file and
 * renames it to .mp3 when done, and all tasks share DownloadList to report how many remain and
 * when a thread's progress bar can be hidden. A separate sparse array records which positions are
 * selected.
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
import android.util.SparseBooleanArray;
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
import prinonix.learnenglishspeaking.model.Thread;

public class FavoritesListAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    public static Integer category_id = 0;
    /**
     * Thread here is the model type imported from the model package, not java.lang.Thread.
     */
    private List<Thread> threadItems;
    public ConnectionDetector cd;
    /**
     * Holds only the selected positions, each mapped to true; deselecting deletes the key, so
     * size() is the number selected.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private MyDatabase db;

    //Dowloader
    private int counter = 0;
    private Timer timer;
    /**
     * Download tasks not yet finished, across all threads; the click handler adds each task it
     * starts, and the task removes itself at the end of its onPostExecute.
     */
    public ArrayList<DownloaderTask> DownloadList;
    public ArrayList<NumberProgressBar> progressbarlist;
    /**
     * One flag per thread, at the same index as in threadItems: true when the .mp3 of every
     * conversation in that thread already exists.
     */
    public ArrayList<Boolean> downloaded;
    public FavoritesListAdapter(Context _c, Activity activity, List<Thread> threadItems) {
        DownloadList = new ArrayList<DownloaderTask>();
        progressbarlist = new ArrayList<NumberProgressBar>();
        downloaded = new ArrayList<Boolean>();

        context = _c;
        this.activity = activity;
        this.threadItems = threadItems;
        cd = new ConnectionDetector(context);
        db = new MyDatabase(_c);

        mSelectedItemsIds = new SparseBooleanArray();

        // With a null thread list no flags are added and getCount returns 0.
        if(this.threadItems != null){
            for(int i = 0; i < threadItems.size();i++){
                ArrayList<Conversation> listConversation = new ArrayList<Conversation>();
                listConversation = db.getListConversation(threadItems.get(i).getCategory1(),threadItems.get(i).getCategory2());
                // Starts true and any missing file turns it false, so a thread with no
                // conversations counts as downloaded.
                boolean _check = true;
                for(int j = 0; j < listConversation.size(); j++){
                    // A file name joins the thread name and the conversation id, so name
                    // "Greetings" with id 3 gives "Greetings - 3", which checkDownloaded looks for
                    // as /LES/Greetings - 3.mp3.
                    if(checkDownloaded(threadItems.get(i).getName() + " - " + listConversation.get(j).getId().toString()) == false){
                        _check = false;
                    }
                }
                downloaded.add(_check);
            }
        }
    }

    /**
     * Removes the thread and its download flag from the list and from the favorites table, which
     * is keyed by its category pair, then redraws.
     */
    public void remove(Thread object) {
        // The flag is removed by index before the thread goes, because indexOf can only find the
        // thread while it is still in the list.
        downloaded.remove(threadItems.indexOf(object));
        threadItems.remove(object);
        db.removeFavorite(object.getCategory1(),object.getCategory2());
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips one position; a position that is not selected reads as false from the sparse
        // array.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // The array is replaced rather than cleared, so a reference from an earlier getSelectedIds
        // call still holds the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the field itself, so later changes made by selectView show through the returned
        // reference.
        return mSelectedItemsIds;
    }

    @Override
    public int getCount() {
        if(threadItems != null)
            return threadItems.size();
        else
            return 0;
    }

    @Override
    public Thread getItem(int location) {
        return threadItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(threadItems != null){
            final Thread thread = threadItems.get(position);

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row carries its ViewHolder in the tag, so the findViewById calls run only
            // when a row is first inflated.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_lv_favorite, null, true);
                holder = new ViewHolder();

                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_thread_layout);

                holder.category2 = (TextView) convertView.findViewById(R.id.category2);
                holder.category1 = (TextView) convertView.findViewById(R.id.category1);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                holder.btndownload = (ImageButton) convertView.findViewById(R.id.btn_download);
                holder.progressbar = (NumberProgressBar) convertView.findViewById(R.id.progessbar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

                // The flag is found through indexOf(thread), the first list element equal to this
                // thread. A downloaded thread gets the active icon and its listener is cleared, so
                // a recycled row's earlier handler cannot fire here.
                if(downloaded.get(threadItems.indexOf(thread)) == true){
                    holder.btndownload.setOnClickListener(null);
                    holder.btndownload.setBackgroundResource(R.drawable.ic_download_active);
                }else{
                    holder.btndownload.setBackgroundResource(R.drawable.icon_download);
                    holder.btndownload.setOnClickListener(new View.OnClickListener() {
                        // The position is captured when the listener is made, and the thread is
                        // read again from that index when the button is tapped.
                        private int pos = position;
                        @Override
                        public void onClick(View v) {

                            // With no connection, only an alert is shown and no task is queued.
                            if(cd.isConnectingToInternet()){
                                holder.btndownload.setBackgroundResource(R.drawable.ic_download_active);

                                Thread thread_temp = threadItems.get(pos);


                                ArrayList<Conversation> listConversation = new ArrayList<Conversation>();
                                listConversation = db.getListConversation(thread_temp.getCategory1(),thread_temp.getCategory2());
                                holder.progressbar.setVisibility(View.VISIBLE);
                                for(int i = 0 ; i < listConversation.size(); i++){

                                    // Only files whose .mp3 is missing get a task, so a second tap
                                    // after a partial download fetches only the rest.
                                    if(checkDownloaded(thread_temp.getName() + " - " + listConversation.get(i).getId().toString()) == false){
                                        FileDownload filedownloader = new FileDownload();
                                        filedownloader.setFilename(thread_temp.getName() + " - " + listConversation.get(i).getId().toString());
                                        filedownloader.setUrl(listConversation.get(i).getAudioUrl());
                                        // category2 serves as the thread id that onPostExecute
                                        // compares with the other running tasks.
                                        filedownloader.setThreadid(thread_temp.getCategory2());
                                        // All tasks for one thread share this row's progress bar,
                                        // so the bar shows the percent from whichever task
                                        // reported last.
                                        filedownloader.setProgressBar(holder.progressbar);

                                        DownloaderTask dowloader = new DownloaderTask();
                                        dowloader.setFiledownload(filedownloader);

                                        // The task is added to DownloadList right after execute in
                                        // this same main-thread handler, so the add has happened
                                        // before the task's onPostExecute can run.
                                        dowloader.execute();
                                        DownloadList.add(dowloader);
                                    }
                                }
                                progressbarlist.add(holder.progressbar);

                            }else{
                                showAlertDialog(activity, context.getString(R.string.internet_disconnect_title), context.getString(R.string.internet_disconnect_description), false);
                            }

                        }
                    });

                }






            holder.category1.setText(String.valueOf(thread.getCategory1()));
            holder.category2.setText(String.valueOf(thread.getCategory2()));
            holder.title.setText(thread.getName());
            holder.description.setText(Html.fromHtml(thread.getDescription()));

            // Every bind resets the bar to 0; a running task moves it again on its next progress
            // update.
            holder.progressbar.setProgress(0);
        }
        return convertView;


    }

    //Dialog
    public void showAlertDialog(Context context,
                                String title,
                                String message, Boolean status) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);


        // status only chooses the icon: true shows ic_about and false shows ic_new.
        alertDialog.setIcon((status) ? R.drawable.ic_about : R.drawable.ic_new);
        // The OK button does nothing further, and the dialog closes when it is pressed.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    //CHECK EXISTING AUDIO
    public boolean checkDownloaded(String _f){
        // Builds <external storage>/LES/<name>.mp3 and reports whether it exists; the .temp file
        // of an unfinished download does not count.
        String file_path = Environment.getExternalStorageDirectory().toString()
                +"/LES/"+ _f +".mp3";
        File file = new File(file_path);

        return file.exists();
    }


    /**
     * Runs the same all-files-present test as the constructor on a background thread and, when
     * every file is present, switches the given button to the active icon. setData must be called
     * before execute so that the category pair, name and button are set.
     */
    class CheckDownload extends AsyncTask<String, String, String> {

        Integer category1, category2;
        ImageButton button_download;
        String name;
        ArrayList<Conversation> listConversation = new ArrayList<Conversation>();
        Boolean check;

        public  void setData(Integer t1, Integer t2, String name, ImageButton button){
            this.category1=t1;
            this.category2=t2;
            this.name = name;
            this.button_download = button;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset to true on the main thread before the background check, which can only turn it
            // false.
            check = true;
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {

                listConversation = db.getListConversation(category1,category2);
                for(int i = 0 ; i < listConversation.size(); i++){
                    Log.d("CHECK---", this.name + " - " + listConversation.get(i).getId().toString());
                    if(checkDownloaded(this.name + " - " + listConversation.get(i).getId().toString()) == false){
                        check = false;
                    }
                }

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        protected void onPostExecute(String file_url) {

            if(check){

                // Runs on the main thread, so the button can be changed here.
                button_download.setBackgroundResource(R.drawable.ic_download_active);
            }

        }
    }


    // Downloader
    class DownloaderTask extends AsyncTask<FileDownload, String, String> {

        /**
         * The name, url, thread id and progress bar for the download come from this FileDownload,
         * set through setFiledownload before execute; doInBackground does not read its varargs.
         */
        public FileDownload downloader = new FileDownload();
        public FileDownload getFiledownload(){
            return this.downloader;
        }
        public void setFiledownload(FileDownload file){
            this.downloader = file;
        }
        /**
         * The paths of the .temp file being written and of the final .mp3; doInBackground sets
         * both and onPostExecute renames the first to the second.
         */
        public String filetemp=null;
        public String filedone=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread, so the shared bar can be shown here before any
            // bytes arrive.
            downloader.getProgressBar().setVisibility(View.VISIBLE);

        }
        @Override
        protected String doInBackground(FileDownload... filedownload) {

            int count;
            try {
                URL url = new URL(downloader.getUrl());
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();
                // The reported length is stored on the FileDownload next to the running byte count
                // set in the loop below.
                downloader.setLengtotal(lenghtOfFile);
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);

                // The LES folder is created only when external storage is mounted.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    File f = new File(Environment.getExternalStorageDirectory(),
                            "LES");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                }

                filetemp = Environment.getExternalStorageDirectory().toString()
                        + "/LES/"+ downloader.getFilename() +".temp";

                filedone = Environment.getExternalStorageDirectory().toString()
                        + "/LES/"+ downloader.getFilename() +".mp3";



                // Output stream
                OutputStream output = new FileOutputStream(filetemp);

                // Copies in 1024-byte chunks from an input stream buffered with 8192 bytes.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    downloader.setLengdownload(total);
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
                return null;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A download cut short is not renamed to .mp3.
                filetemp = null;
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread with the value from publishProgress; the same percent is
            // stored on the FileDownload and shown on the bar.
            downloader.setPercent(Integer.parseInt(progress[0]));
            downloader.getProgressBar().setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {

            // filetemp is null when the download failed, and then no rename is tried.
            if(filetemp != null){
                File file = new File(filetemp);
                File file2 = new File(filedone);
                // Because the file is renamed only after the copy ends, checkDownloaded, which
                // looks for .mp3, finds the file only once the copy has finished.
                file.renameTo(file2);
            }


            // A size of 1 means this task is the only one left in the list, because it removes
            // itself only at the end of this method; the finished message is shown and the bar
            // hidden.
            if(DownloadList.size() == 1){
                downloader.getProgressBar().setVisibility(View.INVISIBLE);
                String download_finished = context.getString(R.string.download_finished);
                Toast.makeText(context,download_finished ,Toast.LENGTH_SHORT).show();
            }else{
                // The bar is hidden when no other running task belongs to this task's thread.
                // The remaining count leaves out this task: with 4 queued it shows "3".
                boolean threadDone = true;
                for(DownloaderTask task : DownloadList)
                    if(task != this && task.downloader.getThreadid() == downloader.getThreadid()) threadDone = false;
                if(threadDone)
                    downloader.getProgressBar().setVisibility(View.INVISIBLE);

                String download_remaining = context.getString(R.string.download_remaining);
                Toast.makeText(context,String.format(download_remaining, String.valueOf(DownloadList.size()-1)) ,Toast.LENGTH_SHORT).show();
            }

            // The bar is reset here whether or not it was hidden above.
            downloader.getProgressBar().setProgress(0);
            // Removal comes last so that the size and thread checks above still counted this task.
            DownloadList.remove(this);

        }
    }

    /**
     * Holds a row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        RelativeLayout itemLayout;
        TextView category2;
        TextView category1;
        TextView description;
        TextView title;
        ImageButton btndownload;
        NumberProgressBar progressbar;

    }
}
