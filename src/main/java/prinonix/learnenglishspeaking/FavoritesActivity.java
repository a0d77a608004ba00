/*
 * Reuses the threads screen but fills its list from the favorite threads and adds a modal
 * multi-choice mode on top of it. Each check change toggles that position in the adapter's own
 * selection and retitles the action bar with the count, for example "2 selected". The delete item
 * removes each selected thread through the adapter and then finishes the mode, and ending the mode
 * clears the adapter's selection. loadThreads overrides the parent's, so this list is rebuilt on
 * every resume.
 */
package prinonix.learnenglishspeaking;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import prinonix.learnenglishspeaking.adapter.FavoritesListAdapter;

/**
 * The favorite threads. A long press starts a multi-select whose delete action takes the selected
 * threads out of the favorites.
 */
public class FavoritesActivity extends ThreadsActivity {
	/**
	 * Replaced on each load. The listener reads this field when it is called, so it always works
	 * on the adapter shown now.
	 */
	private FavoritesListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A long press starts the action mode served by the listener below. The list's own checked
		// state is mirrored into the adapter by toggleSelection.
		list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				adapter.toggleSelection(position);
				mode.setTitle(adapter.getSelectedCount() + " selected");
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(R.menu.favorites, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// False because the inflated menu never needs changing after creation.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (item.getItemId() != R.id.delete)
					return false;
				SparseBooleanArray selected = adapter.getSelectedIds();
				// From the last row up, so that each removal leaves the lower positions in place.
				for (int i = selected.size() - 1; i >= 0; i--) {
					adapter.remove(adapter.getItem(selected.keyAt(i)));
				}
				// Finishing the mode triggers onDestroyActionMode, which clears the selection left
				// on the adapter.
				mode.finish();
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				adapter.removeSelection();
			}
		});
	}

	@Override
	protected void loadThreads() {
		threads = db.getListFavoriteThread();
		adapter = new FavoritesListAdapter(this, this, threads);
		list.setAdapter(adapter);
	}
}
