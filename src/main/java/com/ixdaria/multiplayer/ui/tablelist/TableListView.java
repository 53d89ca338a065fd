/*
 * Custom ViewGroup, meant as the direct child of a ScrollView, that stacks one child view per
 * table in display-id order and animates them when the list changes. updateTables merges incoming
 * TableInfo objects into tablesMap, keeping child index i matched to the i-th map key, and fades a
 * separate no-games view. updateTablePositions assigns target positions, compensating the scroll
 * for tables that shift above the visible area, and setupAnimations animates position, opacity and
 * list height together. Only one pass runs at a time; a request arriving mid-animation is replayed
 * from animationsComplete. onMeasure and onLayout read the resulting positions and
 * tableListHeight.
 */
package com.ixdaria.multiplayer.ui.tablelist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;

import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.multiplayer.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TableListView extends ViewGroup {
	/**
	 * Keyed by display id; its ascending iteration order is both the vertical order of tables and
	 * the order of this view's children, which removeViewAt relies on.
	 */
	private SortedMap<Integer, TableListTable> tablesMap;
	/**
	 * Set by updateTables, and by setupAnimations when a table could not be placed yet; consumed
	 * by the next position pass.
	 */
	private boolean needsPositionUpdate;
	/**
	 * True from the start of a position pass until its animations end, so a new pass is deferred
	 * rather than overlapping a running one.
	 */
	private boolean updatingPositions;
	private int tableTopBottomMargin;
	/**
	 * Height reported by onMeasure; animated through setTableListHeight, so the "tableListHeight"
	 * property name must keep matching that setter.
	 */
	private int tableListHeight;
	private int sidePadding;
	/**
	 * Whether the last update had any available table; only a change in this value restarts the
	 * no-games fade.
	 */
	private boolean tableAvailable = false;
    /**
     * Kept so a running fade can be cancelled and a new one started from the current alpha.
     */
    private ObjectAnimator noGamesAnimator;

    // Scroll offset applied on the next layout, once the list height has grown.
    private int plannedScroll;

	public TableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public TableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	public TableListView(Context context) {
		super(context);
		setup();
	}

	/**
	 * Shared by all constructors; resolves the dimension resources to pixels once.
	 */
	protected void setup() {
		this.tablesMap = new TreeMap();
		this.needsPositionUpdate = false;
		this.updatingPositions = false;

		Resources resources = getContext().getResources();
        this.sidePadding = resources.getDimensionPixelSize(R.dimen.multiplayer_menu_content_padding);
        this.tableTopBottomMargin = resources.getDimensionPixelSize(R.dimen.multiplayer_table_margin_top_bottom);
	}


	public void updateTables(List<TableInfo> tableInfos) {
		this.needsPositionUpdate = true;

		SortedMap newTables = new TreeMap();

		Iterator iterator = tableInfos.iterator();
		while (iterator.hasNext()) {
			TableInfo tableInfo = (TableInfo) iterator.next();
			Integer displayId = tableInfo.getDisplayId();
			TableListTable table = this.tablesMap
                    .get(displayId);

			// Tables are created only for visible, available infos that have no table yet, while
			// an existing table receives its info even after it turns unavailable, so it can fade
			// out instead of vanishing.
			if ((table == null) && (tableInfo.isVisible())
				&& (tableInfo.isAvailable())) {
				table = new TableListTable(this);
				newTables.put(displayId, table);
			}

			if (table != null) {
				table.setTableInfo(tableInfo);
			}

		}
		
		// Inserts new views so child order keeps matching key order: walking existing keys from
		// largest to smallest, each new key above the current existing key goes right after it.
		// E.g. existing [2,5] and new [1,3,7]: 7 goes to index 2, then 3 to index 1, giving
		// [2,3,5,7], and the loop ends with 1 still pending.
		ArrayList existingKeys = new ArrayList(this.tablesMap
				.keySet());
		ArrayList newKeys = new ArrayList(newTables.keySet());
		int newIndex = newKeys.size() - 1;
		int existingIndex = existingKeys.size() - 1;
		int existingKey;
		while (true) {
			if (existingIndex < 0) {
				break;
			}
			existingKey = ((Integer) existingKeys.get(existingIndex)).intValue();
			while ((newIndex >= 0)
					&& (((Integer) newKeys.get(newIndex)).intValue() > existingKey)) {
				TableListTable newTable = (TableListTable) newTables
						.get(newKeys.get(newIndex));
				addView(newTable.getTableView(), existingIndex + 1);
				newIndex--;
			}

			if (newIndex < 0) {
				break;
			}

			--existingIndex;
		}

		// New keys smaller than every existing key remain; adding each at index 0 from largest to
		// smallest leaves them ascending, so 1 ends up first in the example.
		while (true) {
			if (newIndex < 0) {
				break;
			}
			TableListTable newTable = (TableListTable) newTables
					.get(newKeys.get(newIndex));
			addView(newTable.getTableView(), 0);
			newIndex--;
		}

		// Merged only after insertion, since the index arithmetic above works on the pre-merge key
		// list.
		this.tablesMap.putAll(newTables);

		ArrayList allKeys = new ArrayList(this.tablesMap
                .keySet());

		boolean tablesAvailable = false;
		// Walks from the end so removeViewAt(existingIndex) does not shift the indices still to be visited.
		// Availability is read before removal, so a table removed here still counts.
		existingIndex = allKeys.size() - 1;
		while (existingIndex >= 0) {
			TableListTable table = this.tablesMap
					.get(allKeys.get(existingIndex));
            if (table.getTableInfo().isAvailable()) {
				tablesAvailable = true;
			}
            // Removing the map entry and the view at the same index keeps the two in step.
            if (table.canRemove()) {
				this.tablesMap.remove(allKeys.get(existingIndex));
				removeViewAt(existingIndex);
			}
			existingIndex--;
		}

		// Fades the no-games view out when some table becomes available and in when none is,
		// starting from whatever alpha an interrupted fade left.
		if (tablesAvailable != this.tableAvailable) {
            View noGamesView = getRootView().findViewById(R.id.textViewNoGamesAvailable);
            this.tableAvailable = tablesAvailable;
            if (this.noGamesAnimator != null)
                this.noGamesAnimator.cancel();
            if (this.tableAvailable) {
                this.noGamesAnimator = ObjectAnimator.ofFloat(noGamesView,
                        "alpha", new float[] {noGamesView.getAlpha(), 0.0F});
            }else {
                this.noGamesAnimator = ObjectAnimator.ofFloat(noGamesView,
                        "alpha", new float[] {noGamesView.getAlpha(), 1.0F});
            }
            // Duration scales with the remaining alpha distance at one second per full step: a
            // fade in from alpha 0.4 lasts 600 ms.
            int durationMillis = (int)(1000.0F * Math.abs((this.tableAvailable ? 0.0F : 1.0F) - noGamesView.getAlpha()));
            this.noGamesAnimator.setDuration(durationMillis);
            this.noGamesAnimator.setInterpolator(new LinearInterpolator());
            this.noGamesAnimator.start();
		}

        updateTablePositionsIfNeeded();
	}

    /**
     * Runs a pass only when one is pending and none is animating; called after each update and
     * after each animation set ends.
     */
    protected void updateTablePositionsIfNeeded() {
        if ((this.needsPositionUpdate == true) && (this.updatingPositions == false)) {
            updateTablePositions();
        }
    }

    /**
     * Unplaced tables, and tables whose old and new spots are both below the screen, jump straight
     * to their target. Tables above the screen jump too, and the shift of the last of them becomes
     * scrollOffset. Tables visible now, or whose target is visible, are moved by that offset so
     * they keep their on-screen place once the ScrollView scrolls, and animate to their target
     * afterwards.
     */
    protected void updateTablePositions() {
        this.needsPositionUpdate = false;
        this.updatingPositions = true;
        int scrollOffset = 0;
        Rect visibleRect = getVisibleRect();
        int startScreenTop = visibleRect.top;
        int endScreenBottom = visibleRect.bottom;

        int yPosition = this.tableTopBottomMargin;
        Iterator iterator = this.tablesMap.values().iterator();
        while (iterator.hasNext())
        {
            TableListTable table = (TableListTable)iterator.next();
            int tablePosition = table.getPosition();

            if (tablePosition <= 0)
            {
                table.setPosition(yPosition);
            }
            else if (tablePosition < startScreenTop)
            {
                // E.g. a table at 300, above a screen starting at 500, whose target is 420 gives
                // an offset of 120; scrolling by 120 while shifting the visible tables by 120
                // leaves the screen unchanged.
                scrollOffset = yPosition - tablePosition;
                table.setPosition(yPosition);
            }
            else if ((tablePosition <= endScreenBottom) || (yPosition <= endScreenBottom))
            {
                if (scrollOffset != 0)
                    table.setPosition(table.getPosition() + scrollOffset);
            }
            else
            {
                table.setPosition(yPosition);
            }
            // Unavailable tables take no space, so the tables after them close the gap while they
            // fade out.
            if (table.getTableInfo().isAvailable())
                yPosition += table.getHeight() + 2 * this.tableTopBottomMargin;
        }
        ScrollView scrollView = getScrollView();
        // The list must be tall enough both for all tables and for the window scrolled down by the
        // offset, or the ScrollView could not apply that offset.
        int desiredTableHeight = Math.max(yPosition, scrollOffset + (scrollView.getScrollY() + scrollView.getHeight()));
        // When the list grows, the scroll waits for onLayout; otherwise it is applied at once and
        // any pending planned scroll is dropped.
        if (desiredTableHeight > this.tableListHeight) {
            this.plannedScroll = scrollOffset;
            setTableListHeight(desiredTableHeight);
        } else {
            this.plannedScroll = 0;
            scrollView.scrollBy(0, scrollOffset);
        }

        setupAnimations();
    }
	
	/**
	 * Available tables that are placed or visible slide to their stacked target over one second
	 * with ease-in-out, and the list height shrinks to fit; growth was already applied in
	 * updateTablePositions, so it is never animated.
	 */
	protected void setupAnimations() {
		ArrayList animators = new ArrayList();
		ObjectAnimator positionAnimator;
		LinearInterpolator linearInterpolator;
		Iterator positionIterator = this.tablesMap.values().iterator();
		AccelerateDecelerateInterpolator easeInOutInterpolator = new AccelerateDecelerateInterpolator();


		boolean needAnimation = false;
		int yPosition = this.tableTopBottomMargin;
		while (positionIterator.hasNext()) {
			TableListTable table = (TableListTable) positionIterator
					.next();

			if (table.getTableInfo().isAvailable())
			{
				// An available table with position 0 and zero opacity is skipped and another pass
				// is requested.
				if ((table.getPosition() > 0) || (table.getOpacity() != 0.0F))
				{
					if (yPosition != table.getPosition()) {
						// ObjectAnimator drives the "position" property through the table's
						// setter, so TableListTable needs setPosition(int).
						positionAnimator = ObjectAnimator.ofInt(
								table, "position", new int[] {
										table.getPosition(),
										yPosition });
						positionAnimator.setDuration(1000L);
						positionAnimator
								.setInterpolator(easeInOutInterpolator);
						animators.add(positionAnimator);
						needAnimation = true;
					}
					yPosition += table.getHeight() + 2
							* this.tableTopBottomMargin;
				}
				else
				{
					this.needsPositionUpdate = true;
				}
			}
		}

		if (yPosition < this.tableListHeight) {
			ObjectAnimator heightAnimator = ObjectAnimator.ofInt(this,
					"tableListHeight", new int[] { this.tableListHeight,
							yPosition });
			heightAnimator.setDuration(1000L);
			heightAnimator
					.setInterpolator(easeInOutInterpolator);
			animators.add(heightAnimator);
			needAnimation = true;
		}

		linearInterpolator = new LinearInterpolator();
		Iterator opacityIterator = this.tablesMap.values().iterator();

		while (opacityIterator.hasNext()) {
			TableListTable table = (TableListTable) opacityIterator
					.next();
			// Available tables fade to fully opaque and unavailable ones to transparent, linearly
			// over one second.
			float availableOpacity = table.getTableInfo().isAvailable() ? 1.0F
					: 0.0F;
			if (availableOpacity != table.getOpacity()) {
				ObjectAnimator opacityAnimator = ObjectAnimator
						.ofFloat(table, "opacity", new float[] {
								table.getOpacity(),
								availableOpacity });
				opacityAnimator.setDuration(1000L);
				opacityAnimator.setInterpolator(linearInterpolator);
				animators.add(opacityAnimator);
				needAnimation = true;
			}
		}

		// All animators play together; when the set ends, animationsComplete releases the pass
		// lock. With nothing to animate it is released at once.
		if (needAnimation) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
					TableListView.this.animationsComplete();
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationStart(Animator animation) {
				}
			});
			animatorSet.playTogether(animators);
			animatorSet.start();
		} else
			animationsComplete();
	}

	/**
	 * Clears the pass lock and replays any update that arrived during the animation.
	 */
	protected void animationsComplete() {
		this.updatingPositions = false;
		updateTablePositionsIfNeeded();
	}

	/**
	 * Each child spans the width minus sidePadding on both sides, from its position down by its
	 * own height.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Iterator iterator = this.tablesMap.values().iterator();
		while (iterator.hasNext()) {
			TableListTable table = (TableListTable) iterator
					.next();
			table.getTableView().layout(this.sidePadding,
					table.getPosition(), r - l - this.sidePadding,
					table.getPosition()
							+ table.getHeight());
		}

        if (this.plannedScroll != 0) {
            getScrollView().scrollBy(0, this.plannedScroll);
            // Cleared so the offset is applied by exactly one layout.
            this.plannedScroll = 0;
        }
	}

	/**
	 * Width takes whatever the spec allows, Integer.MAX_VALUE when unspecified; height is
	 * tableListHeight limited by the spec. Children are measured exactly to the inner width and
	 * their own height.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(Integer.MAX_VALUE, widthMeasureSpec),
				resolveSize(this.tableListHeight, heightMeasureSpec));
		Iterator iterator = this.tablesMap.values().iterator();
		while (iterator.hasNext()) {
			TableListTable table = (TableListTable) iterator
					.next();
			int childWidthSpec = View.MeasureSpec.makeMeasureSpec(
					getMeasuredWidth() - 2 * this.sidePadding,
					View.MeasureSpec.EXACTLY);
			int childHeightSpec = View.MeasureSpec.makeMeasureSpec(
					table.getHeight(), View.MeasureSpec.EXACTLY);
			table.getTableView().measure(childWidthSpec, childHeightSpec);
		}
	}

	/**
	 * Precondition: the parent is a ScrollView; any other parent makes this cast throw
	 * ClassCastException.
	 */
	protected ScrollView getScrollView() {
		return (ScrollView) getParent();
	}

	/**
	 * The currently shown part of the scrolled content, in scroll coordinates, which
	 * updateTablePositions compares directly with table positions.
	 */
	protected Rect getVisibleRect() {
		ScrollView scrollView = getScrollView();
		return new Rect(scrollView.getScrollX(),
				scrollView.getScrollY(), scrollView.getScrollX()
						+ scrollView.getWidth(),
				scrollView.getScrollY() + scrollView.getHeight());
	}

	/**
	 * Clears map and children together so their index correspondence holds; the list height and
	 * no-games state are left unchanged.
	 */
	public void removeAllTables() {
		this.tablesMap.clear();
		removeAllViews();
	}

	public int getTableListHeight() {
		return this.tableListHeight;
	}

	/**
	 * Also called on every frame of the height animation; each call requests layout on the
	 * ScrollView so the new height is measured.
	 */
	public void setTableListHeight(int tableListHeight) {
		this.tableListHeight = tableListHeight;
        getScrollView().requestLayout();
	}
}
