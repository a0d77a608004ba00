/*
 * Fills a list view with one row per Category, showing its name, id and lesson count and choosing
 * a thumbnail by the category's numeric id. getView gets the layout inflater from the activity on
 * its first call and keeps it. It reuses a recycled row when the list passes one in, and looks up
 * the row's views by id on each call. The adapter stores the list reference it is given, so
 * getCount and getItem read that same list each time they run.
 */
package prinonix.learnenglishspeaking.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import prinonix.learnenglishspeaking.R;
import prinonix.learnenglishspeaking.model.Category;

public class CateListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Rows in display order; the position passed to getView indexes straight into this list.
     */
    private List<Category> cateItems;

    /**
     * The inflater is not fetched here but on the first getView call, from the stored activity.
     */
    public CateListAdapter(Activity activity, List<Category> cateItems) {
        this.activity = activity;
        this.cateItems = cateItems;

    }

    @Override
    public int getCount() {
        return cateItems.size();
    }

    @Override
    public Object getItem(int location) {
        return cateItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so an id names a different category once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Fetched once from the activity as the layout inflater system service and cached for
        // every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no recycled row is available; otherwise the old row is reused
        // and the text fields below overwrite what it showed before.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_lv_cate, null);



        // No holder is kept in the row's tag, so each view is found by id again on every call.
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView lessons = (TextView) convertView.findViewById(R.id.lessons);
        TextView catid = (TextView) convertView.findViewById(R.id.cat_id);


        ImageView img = (ImageView) convertView.findViewById(R.id.thumbnail);


        // The category at this position supplies the image choice, the title, the id and the
        // lesson count below.
        Category cate = cateItems.get(position);



        Integer cat = cate.getId();

        // Ids 1 to 40 each map to the drawable with the same number, so id 7 shows category_7; any
        // other id matches no case and sets no image.
        switch (cat){
            case 1:
                img.setImageResource(R.drawable.category_1);
                break;
            case 2:
                img.setImageResource(R.drawable.category_2);
                break;
            case 3:
                img.setImageResource(R.drawable.category_3);
                break;
            case 4:
                img.setImageResource(R.drawable.category_4);
                break;
            case 5:
                img.setImageResource(R.drawable.category_5);
                break;
            case 6:
                img.setImageResource(R.drawable.category_6);
                break;
            case 7:
                img.setImageResource(R.drawable.category_7);
                break;
            case 8:
                img.setImageResource(R.drawable.category_8);
                break;
            case 9:
                img.setImageResource(R.drawable.category_9);
                break;
            case 10:
                img.setImageResource(R.drawable.category_10);
                break;
            case 11:
                img.setImageResource(R.drawable.category_11);
                break;
            case 12:
                img.setImageResource(R.drawable.category_12);
                break;
            case 13:
                img.setImageResource(R.drawable.category_13);
                break;
            case 14:
                img.setImageResource(R.drawable.category_14);
                break;
            case 15:
                img.setImageResource(R.drawable.category_15);
                break;
            case 16:
                img.setImageResource(R.drawable.category_16);
                break;
            case 17:
                img.setImageResource(R.drawable.category_17);
                break;
            case 18:
                img.setImageResource(R.drawable.category_18);
                break;
            case 19:
                img.setImageResource(R.drawable.category_19);
                break;
            case 20:
                img.setImageResource(R.drawable.category_20);
                break;
            case 21:
                img.setImageResource(R.drawable.category_21);
                break;
            case 22:
                img.setImageResource(R.drawable.category_22);
                break;
            case 23:
                img.setImageResource(R.drawable.category_23);
                break;
            case 24:
                img.setImageResource(R.drawable.category_24);
                break;
            case 25:
                img.setImageResource(R.drawable.category_25);
                break;
            case 26:
                img.setImageResource(R.drawable.category_26);
                break;
            case 27:
                img.setImageResource(R.drawable.category_27);
                break;
            case 28:
                img.setImageResource(R.drawable.category_28);
                break;
            case 29:
                img.setImageResource(R.drawable.category_29);
                break;
            case 30:
                img.setImageResource(R.drawable.category_30);
                break;
            case 31:
                img.setImageResource(R.drawable.category_31);
                break;
            case 32:
                img.setImageResource(R.drawable.category_32);
                break;
            case 33:
                img.setImageResource(R.drawable.category_33);
                break;
            case 34:
                img.setImageResource(R.drawable.category_34);
                break;
            case 35:
                img.setImageResource(R.drawable.category_35);
                break;
            case 36:
                img.setImageResource(R.drawable.category_36);
                break;
            case 37:
                img.setImageResource(R.drawable.category_37);
                break;
            case 38:
                img.setImageResource(R.drawable.category_38);
                break;
            case 39:
                img.setImageResource(R.drawable.category_39);
                break;
            case 40:
                img.setImageResource(R.drawable.category_40);
                break;
        }

        title.setText(cate.getName());
        // The id is shown as text in the cat_id view, so 12 becomes "12".
        catid.setText(String.valueOf(cate.getId()));

        // The lesson count follows a fixed English prefix, so 8 gives "Lessons: 8".
        lessons.setText("Lessons: " + cate.getLessons());

        return convertView;
    }

}
