/*
 * Loads and shows number statistics from the numbers table. LoadTask reads the filter spinners on
 * the main thread, runs the SQL for one page in the background and swaps the rows into the
 * adapter. handleClick applies header, page and filter clicks to the shared QueryParams and
 * PageState and then starts a new load, so those objects are changed in place and read by the next
 * task. setupFilters must fill the spinners before a LoadTask is built.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Rows of numbers (one, or a combination), how often they were drawn together and when last.
public class StatsAdapter extends BaseAdapter
{
	public static class Row
	{
		/**
		 * Comma-joined, such as "3,17"; values holds the same numbers parsed.
		 */
		public String numbers;
		public int[] values;
		/**
		 * count is the number of draw sets holding the numbers; last is the highest such draw ID,
		 * or 0 if there is none.
		 */
		public int count, last;
	}

	public static class QueryParams
	{
		public Activity activity;
		public StatsView statsView;
		public String dbName;
		public View rootView;
		public boolean allocationsQuery, allocationsDescending, combinationsQuery, combinationsDescending;
		public String allocationsOrder, combinationsOrder;
	}

	public static class PageState
	{
		public int page;
		/**
		 * Set by LoadTask when a page comes back short; handleClick then stops Next.
		 */
		boolean lastPage;
	}

	private static final int[] CLICKABLE = {R.id.headerNumbers, R.id.headerCount, R.id.headerLast, R.id.btnPrev, R.id.btnNext, R.id.btnFilter};

	private final Activity activity;
	final List<Row> rows = new ArrayList<>();

	public StatsAdapter(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Row getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		TextView t = (TextView) view;
		if (t == null)
		{
			t = new TextView(activity);
			// A generated ID lets PopupHelper find this row view by its ID.
			t.setId(View.generateViewId());
			t.setPadding(16, 16, 16, 16);
		}
		Row r = rows.get(position);
		// The tag is how click handlers and PopupHelper get the row.
		t.setTag(r);
		t.setText(String.format("%-18s %6d %10d", r.numbers, r.count, r.last));
		return t;
	}

	public static class LoadTask extends AsyncTask<QueryParams, Void, List<Row>>
	{
		private final StatsAdapter adapter;
		private final QueryParams params;
		private final PageState pageState;
		private final int number, size;

		public LoadTask(StatsAdapter adapter, QueryParams params, PageState pageState, Runnable onLoaded)
		{
			this.adapter = adapter;
			this.params = params;
			this.pageState = pageState;
			// The spinners are read here, on the main thread, not in doInBackground.
			Spinner filter = params.rootView.findViewById(R.id.filterNumber);
			// Position 0 is "*", meaning any number; position i is number i.
			number = filter.getSelectedItemPosition();
			Spinner sizes = params.rootView.findViewById(R.id.filterSize);
			// Positions start at size 2; without a size spinner, single numbers are counted.
			size = sizes == null ? 1 : sizes.getSelectedItemPosition() + 2;
		}

		@Override
		protected List<Row> doInBackground(QueryParams... p)
		{
			QueryParams q = p[0];
			int pageSize = q.statsView.config.pageSize;
			String sql;
			// The numbers 1 to maxNumber are generated and left-joined, so an undrawn number still
			// gets a row with count 0 and last 0. Both sets count.
			if (q.allocationsQuery)
				sql = "with recursive n(nums) as (select 1 union all select nums + 1 from n where nums < cast(?4 as integer)) "
						+ "select nums, count(d.drawID) cnt, ifnull(max(d.drawID), 0) lastAppearDrawID from n left join numbers d on d.number = nums "
						+ "where cast(?1 as integer) in (0, nums) group by nums " + q.allocationsOrder + (q.allocationsDescending ? " desc" : "");
			else
			{
				StringBuilder nums = new StringBuilder("t1.number"), from = new StringBuilder("numbers t1"), in = new StringBuilder("t1.number");
				for (int i = 2; i <= size; i++)
				{
					nums.append("||','||t" + i + ".number");
					// For size 3, t2 and t3 join on the same draw and set with t1 < t2 < t3. Each
					// combination is therefore counted once per draw set, in ascending form such
					// as "3,7,12".
					from.append(String.format(" join numbers t%1$d on t%1$d.drawID = t1.drawID and t%1$d.setNo = t1.setNo and t%1$d.number > t%2$d.number", i, i - 1));
					in.append(", t" + i + ".number");
				}
				// ?1 = 0 keeps every combination; otherwise one of its numbers must equal ?1.
				sql = "select " + nums + " nums, count(*) cnt, max(t1.drawID) lastAppearDrawID from " + from
						+ " where cast(?1 as integer) in (0, " + in + ") group by nums " + q.combinationsOrder
						+ (q.combinationsDescending ? " desc" : "");
			}
			List<Row> rows = new ArrayList<>();
			SQLiteDatabase db = CommonUtils.openDatabase(q.activity, q.statsView, q.dbName);
			// Page 2 with pageSize 20 skips 40 rows.
			String[] args = {String.valueOf(number), String.valueOf(pageSize), String.valueOf(pageState.page * pageSize),
					String.valueOf(q.statsView.config.maxNumber)};
			// The combinations SQL has no ?4, and SQLite on Android rejects more arguments than
			// the SQL has parameters.
			try (Cursor c = db.rawQuery(sql + " limit cast(?2 as integer) offset cast(?3 as integer)", q.allocationsQuery ? args : Arrays.copyOf(args, 3)))
			{
				while (c.moveToNext())
				{
					Row r = new Row();
					r.numbers = c.getString(0);
					r.count = c.getInt(1);
					r.last = c.getInt(2);
					r.values = Arrays.stream(r.numbers.split(",")).mapToInt(Integer::parseInt).toArray();
					rows.add(r);
				}
			}
			db.close();
			// A short page marks the last one; a page that is exactly full leaves the flag false,
			// and Next then shows an empty page.
			pageState.lastPage = rows.size() < pageSize;
			return rows;
		}

		@Override
		protected void onPostExecute(List<Row> rows)
		{
			adapter.rows.clear();
			adapter.rows.addAll(rows);
			ListView list = params.rootView.findViewById(R.id.statsList);
			if (list.getAdapter() != adapter)
				list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A column header orders by that column (again: reverses the order), the page buttons move
	 * through the pages and the filter button applies the filters; each reloads and returns the
	 * params. Any other view gives null.
	 */
	public static QueryParams handleClick(int id, QueryParams q, StatsAdapter adapter, PageState pageState)
	{
		// At either end, Next or Prev keeps the page and reloads it. Filter restarts at page 0,
		// and the new LoadTask reads the spinners.
		if (id == R.id.btnNext && !pageState.lastPage)
			pageState.page++;
		else if (id == R.id.btnPrev && pageState.page > 0)
			pageState.page--;
		else if (id == R.id.btnFilter)
			pageState.page = 0;
		else if (id == R.id.headerNumbers || id == R.id.headerCount || id == R.id.headerLast)
		{
			String order = id == R.id.headerNumbers ? "order by nums" : id == R.id.headerCount ? "order by cnt" : "order by lastAppearDrawID";
			if (q.allocationsQuery)
			{
				// Clicking the same column again flips the direction, and a new column starts
				// ascending: "order by cnt" clicked twice goes descending, and a third time
				// ascending.
				q.allocationsDescending = order.equals(q.allocationsOrder) && !q.allocationsDescending;
				q.allocationsOrder = order;
			}
			else
			{
				q.combinationsDescending = order.equals(q.combinationsOrder) && !q.combinationsDescending;
				q.combinationsOrder = order;
			}
			// A new order starts again at page 0.
			pageState.page = 0;
		}
		else if (id != R.id.btnNext && id != R.id.btnPrev)
			return null;
		new LoadTask(adapter, q, pageState, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, q);
		return q;
	}

	public static void createOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.stats, menu);
	}

	/**
	 * The number filter offers every number up to numbersCount; the combinations' size filter,
	 * where the screen has one, the sizes 2 to maxSize.
	 */
	public static void setupFilters(View rootView, int numbersCount, int maxSize)
	{
		// "*" comes first, so a spinner position equals its number.
		List<String> numbers = new ArrayList<>(List.of("*"));
		for (int i = 1; i <= numbersCount; i++)
			numbers.add(String.valueOf(i));
		fill(rootView.findViewById(R.id.filterNumber), numbers);
		List<String> sizes = new ArrayList<>();
		for (int i = 2; i <= maxSize; i++)
			sizes.add(String.valueOf(i));
		Spinner size = rootView.findViewById(R.id.filterSize);
		if (size != null)
			fill(size, sizes);
	}

	private static void fill(Spinner spinner, List<String> items)
	{
		spinner.setAdapter(new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, items));
	}

	public static void setClickListener(View rootView, View.OnClickListener listener)
	{
		// Every id here must exist in rootView. Item taps reach the same listener with the row's
		// view, for which handleClick returns null.
		for (int id : CLICKABLE)
			rootView.findViewById(id).setOnClickListener(listener);
		((ListView) rootView.findViewById(R.id.statsList)).setOnItemClickListener((list, v, position, id) -> listener.onClick(v));
	}

	/**
	 * The listener's result tells the list whether the long click was used.
	 */
	public static void setLongClickListener(View rootView, View.OnLongClickListener listener)
	{
		((ListView) rootView.findViewById(R.id.statsList)).setOnItemLongClickListener((list, v, position, id) -> listener.onLongClick(v));
	}
}
