/*
 * Backs a filterable, multi-select list of audio files on external storage. The first filtering
 * request scans the storage recursively, sorts the finds by name and caches them; every request
 * then narrows that cache by a case-insensitive substring and publishes the result as the shown
 * list. Ticks live on the cached items, so they survive refiltering, and selectedSongs keeps the
 * ticked paths in tick order for getSelectedSongs. Until the first filter result arrives the list
 * is empty.
 */
package com.music.run;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the audio files found on the external storage, narrowed by a name filter. A tap ticks or
 * unticks a song, and a newly ticked song is previewed.
 */
public class SongListAdapter extends BaseAdapter implements Filterable {

	public interface SongSelectionListener
	{
		void playPreview(String fileName);
	}

	/**
	 * Matched against the lower-cased file name, so .MP3 counts as well.
	 */
	private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".ogg", ".wav", ".flac" };

	private class SongItem {
		public SongItem(File file)
		{
			this.name = file.getName();
			this.path = file.getAbsolutePath();
		}
		public String name;
		public String path;
		public boolean checked;
	}

	private Typeface typeface;
	private Context context;
	private ArrayList<SongItem> allSongs;								// found by the first filtering, on the filter's thread
	private ArrayList<SongItem> shownSongs = new ArrayList<SongItem>();
	private ArrayList<String> selectedSongs = new ArrayList<String>();	// paths, in the order they were ticked
	private SongSelectionListener listener;
	private Filter filter;												// one filter, so its requests run in order on one thread

	public SongListAdapter(Context context) {
		this.context = context;
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ardestine.ttf");
	}

	public void setSongSelectionListener(SongSelectionListener selectionListener)
	{
		listener = selectionListener;
	}

	public String[] getSelectedSongs()
	{
		return selectedSongs.toArray(new String[selectedSongs.size()]);
	}

	private void findSongs(File folder, ArrayList<SongItem> songs)
	{
		File[] files = folder.listFiles();
		// listFiles gives null for an unreadable folder or a non-folder, which is then skipped.
		if(files == null)
			return;

		for(File file : files)
		{
			if(file.isDirectory())
			{
				// Depth-first, so a folder's subfolders are listed before its later files; the
				// sort in performFiltering reorders them anyway.
				findSongs(file, songs);
				continue;
			}
			String name = file.getName().toLowerCase(Locale.US);
			for(String extension : AUDIO_EXTENSIONS)
			{
				if(name.endsWith(extension))
				{
					songs.add(new SongItem(file));
					break;
				}
			}
		}
	}

	@Override
	public Filter getFilter() {
		if(filter != null)
			return filter;
		filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the Filter's worker thread, so the storage scan stays off the UI thread;
				// later requests reuse the cache and never rescan.
				if(allSongs == null)
				{
					ArrayList<SongItem> found = new ArrayList<SongItem>();
					findSongs(Environment.getExternalStorageDirectory(), found);
					Collections.sort(found, new Comparator<SongItem>() {
						@Override
						public int compare(SongItem a, SongItem b) {
							return a.name.compareToIgnoreCase(b.name);
						}
					});
					allSongs = found;
				}

				// An empty filter keeps every song; otherwise the name must contain the text, in any case.
				String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.US);
				ArrayList<SongItem> songs = new ArrayList<SongItem>();
				for(SongItem song : allSongs)
				{
					// e.g. "rock" matches "Punk_Rock.mp3".
					if(song.name.toLowerCase(Locale.US).contains(text))
						songs.add(song);
				}

				FilterResults results = new FilterResults();
				results.values = songs;
				results.count = songs.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread, so the list that getView and the click handler read is
				// swapped there only.
				shownSongs = (ArrayList<SongItem>) results.values;
				notifyDataSetChanged();
			}
		};
		return filter;
	}

	@Override
	public int getCount() {
		return shownSongs.size();
	}

	@Override
	public Object getItem(int position) {
		return shownSongs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current filtered list, not a stable song id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null)
		{
			// The row is read from the tag, so the listener serves recycled rows too.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem, parent, false);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks the item up in the current list by the row's tagged position at click
					// time.
					SongItem song = shownSongs.get((Integer) v.getTag());
					song.checked = !song.checked;

					ImageView check = (ImageView) v.findViewById(R.id.imgChecked);
					if(song.checked)
					{
						// Only a newly ticked song is previewed; unticking just drops its path.
						selectedSongs.add(song.path);
						check.setVisibility(View.VISIBLE);
						if(listener != null)
							listener.playPreview(song.path);
					}
					else
					{
						// Removes the first entry equal to the path.
						selectedSongs.remove(song.path);
						check.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		SongItem song = shownSongs.get(position);

		TextView text = (TextView) convertView.findViewById(R.id.itemText);
		text.setTypeface(typeface);
		text.setText(song.name);

		// Must be set on every bind, since a recycled row carries the position of its previous
		// use.
		convertView.setTag(position);

		ImageView imageview = (ImageView) convertView.findViewById(R.id.imgChecked);
		imageview.setImageResource(R.drawable.level_selector);
		// Restores the tick from the item, since a recycled row may show another song's state.
		imageview.setVisibility(song.checked ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}
}
