/*
 * Each resume rebuilds a flat row list: a section's type name as a plain string, then that
 * section's Achievement objects from the manager. The inner adapter inflates a header layout for
 * strings and an item layout for achievements. Item rows take their image, title and description
 * from the display delegate and show a progress bar and a progress text. The list view's padding
 * follows the insets the base activity reports.
 */
package com.ixdaria.achievements.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.AchievementManager;
import com.ixdaria.achievements.AchievementType;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the achievements in sections Elite, Mastery and Extra, in the display delegate's order,
 * each with its image, title, description and progress.
 */
public class AchievementActivity extends AstarActivity {

	/**
	 * The array order is the order of the sections on screen.
	 */
	private static final AchievementType[] SectionTypes = { AchievementType.Elite, AchievementType.Mastery, AchievementType.Extra };

	private AchievementManager achievementManager;

	private AchievementDisplayDelegate achievementDisplayDelegate;

	private ListView listView;

	/**
	 * The adapter starts with no rows, so the list stays empty until onResume fills it.
	 */
	private final AchievementListAdapter adapter = new AchievementListAdapter();

	public AchievementActivity() {
		// Injection in the constructor fills both fields before onCreate or onResume uses them.
		DependencyInjector.requestInjection(this, "AchievementManager", "achievementManager");
		DependencyInjector.requestInjection(this, "AchievementDisplayDelegate", "achievementDisplayDelegate");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
		getSupportActionBar().setTitle("Achievements");

		setContentView(R.layout.activity_achievements);
		listView = findViewById(R.id.achievementsListView);
		// With clipping to padding off, rows scroll through the inset padding instead of being cut
		// at its edge.
		listView.setClipToPadding(false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void applyInsets(Rect insets) {
		super.applyInsets(insets);
		// The insets become the list's padding, so the first and last rows can scroll clear of
		// them.
		listView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rows are a section's title followed by its achievements.
		List<Object> rows = new ArrayList<Object>();
		// Rebuilt on every resume, so progress made while the screen was away shows on return.
		for (AchievementType type : SectionTypes) {
			rows.add(type.name());
			for (String achievementId : achievementDisplayDelegate.getOrderedAchievementIdsForType(type)) {
				Achievement achievement = achievementManager.getAchievement(achievementId);
				// Ids the manager does not know are skipped, so a section can show its header with
				// no items under it.
				if (achievement != null) {
					rows.add(achievement);
				}
			}
		}
		// The whole list is replaced, then the view is told to redraw it.
		adapter.rows = rows;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * "Completed", else the level reached and the share of the way to the next one, and the
	 * observer's progress text when it left one.
	 */
	protected String progressTextForAchievement(Achievement achievement) {
		// A completed achievement shows only this word, whatever its level or progress.
		if (achievement.isCompleted()) {
			return "Completed";
		}

		// With progress 0.456 this gives "46%". At level Silver it becomes "Silver, 46%". With a
		// progress text "3 of 10" it becomes "Silver, 46%. 3 of 10".
		String text = String.format("%d%%", Math.round(achievement.getProgress() * 100));
		// Unearned adds no level prefix.
		if (achievement.getLevel() != AchievementLevel.Unearned) {
			text = achievement.getLevel().name() + ", " + text;
		}
		if (achievement.getProgressText() != null) {
			text += ". " + achievement.getProgressText();
		}
		return text;
	}

	public void setAchievementManager(AchievementManager achievementManager) {
		this.achievementManager = achievementManager;
	}

	public void setAchievementDisplayDelegate(AchievementDisplayDelegate achievementDisplayDelegate) {
		this.achievementDisplayDelegate = achievementDisplayDelegate;
	}

	private class AchievementListAdapter extends BaseAdapter {
		/**
		 * Package-private so that onResume can swap the whole list in.
		 */
		List<Object> rows = new ArrayList<Object>();

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * There are two view types so the ListView recycles headers only into headers and items
		 * only into items. getItemViewType must stay in the range 0 to 1.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof Achievement ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row can be clicked or selected, headers and items alike.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			Object row = rows.get(position);

			// A row that is not an Achievement is taken to be a section title string.
			if (!(row instanceof Achievement)) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.achievement_list_header, parent, false);
				}
				((TextView) convertView.findViewById(R.id.achievementSectionTitleTextView)).setText((String) row);
				return convertView;
			}

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.achievement_list_item, parent, false);
			}

			Achievement achievement = (Achievement) row;
			FrameLayout imageContainer = convertView.findViewById(R.id.achievementImageContainer);
			// A recycled row may still hold an earlier achievement's image, so the container is
			// cleared and a new image view is added on every bind.
			imageContainer.removeAllViews();
			imageContainer.addView(achievementDisplayDelegate.createAchievementImageView(achievement, context, imageContainer, false));

			((TextView) convertView.findViewById(R.id.achievementTitleTextView)).setText(achievementDisplayDelegate.getTitleForAchievementId(achievement.getKey()));
			((TextView) convertView.findViewById(R.id.achievementDescriptionTextView)).setText(achievementDisplayDelegate.getDescriptionForAchievementId(achievement.getKey()));
			((ProgressBar) convertView.findViewById(R.id.achievementProgressBar)).setProgress(achievement.isCompleted() ? 100 : (int) Math.round(achievement.getProgress() * 100));
			((TextView) convertView.findViewById(R.id.achievementProgressTextView)).setText(progressTextForAchievement(achievement));

			return convertView;
		}
	}
}
