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

/**
 * Keeps one child view per entry of tablesMap, in ascending display id order, so child index j is
 * always the view of the j-th key; the insert and remove steps below rely on this.
 */
public class TableListView extends ViewGroup {
	private SortedMap<Integer, TableListTable> tablesMap;
	private boolean needsPositionUpdate;
	private boolean updatingPositions;
	private int tableTopBottomMargin;
	private int tableListHeight;
	private int sidePadding;
	private boolean tableAvailable = false;
    private ObjectAnimator noGamesAnimator;

    // Scroll offset applied on the next layout, once the list height has grown.
    private int plannedScroll;

	public TableListView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		setup();
	}

	public TableListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		setup();
	}

	public TableListView(Context paramContext) {
		super(paramContext);
		setup();
	}

	protected void setup() {
		this.tablesMap = new TreeMap();
		this.needsPositionUpdate = false;
		this.updatingPositions = false;

		Resources localResources = getContext().getResources();
        this.sidePadding = localResources.getDimensionPixelSize(R.dimen.multiplayer_menu_content_padding);
        this.tableTopBottomMargin = localResources.getDimensionPixelSize(R.dimen.multiplayer_table_margin_top_bottom);
	}


	public void updateTables(List<TableInfo> paramList) {
		// Set before the merge so that a pass requested while animations run is picked up in
		// animationsComplete.
		this.needsPositionUpdate = true;

		SortedMap localSortedMap = new TreeMap();

		Iterator localIterator = paramList.iterator();
		while (localIterator.hasNext()) {
			TableInfo localTableInfo = (TableInfo) localIterator.next();
			Integer localInteger = localTableInfo.getDisplayId();
			TableListTable localTableListTable = (TableListTable) this.tablesMap
                    .get(localInteger);

			// Only visible, available tables get a new entry; known tables always get the new
			// info, even when no longer available.
			if ((localTableListTable == null) && (localTableInfo.isVisible())
				&& (localTableInfo.isAvailable())) {
				localTableListTable = new TableListTable(this);
				localSortedMap.put(localInteger, localTableListTable);
			}

			if (localTableListTable != null) {
				localTableListTable.setTableInfo(localTableInfo);
			}

		}
		
		// Merges the new keys into the child list from the largest down, inserting each new view
		// right after the existing key it follows. Example: existing 2,5 and new 3,7 give 7 at
		// index 2, then 3 at index 1, so children are 2,3,5,7.
		ArrayList localArrayList1 = new ArrayList(this.tablesMap
				.keySet());
		ArrayList localArrayList2 = new ArrayList(localSortedMap.keySet());
		int i = localArrayList2.size() - 1;
		int j = localArrayList1.size() - 1;
		int k;
		while (true) {
			if (j < 0) {
				break;
			}
			k = ((Integer) localArrayList1.get(j)).intValue();
			while ((i >= 0)
					&& (((Integer) localArrayList2.get(i)).intValue() > k)) {
				TableListTable localTableListTable2 = (TableListTable) localSortedMap
						.get(localArrayList2.get(i));
				addView(localTableListTable2.getTableView(), j + 1);
				i--;
			}

			if (i < 0) {
				break;
			}

			--j;
		}

		// New keys smaller than every existing key; adding the largest first at index 0 leaves
		// them ascending.
		while (true) {
			if (i < 0) {
				break;
			}
			TableListTable localTableListTable1 = (TableListTable) localSortedMap
					.get(localArrayList2.get(i));
			addView(localTableListTable1.getTableView(), 0);
			i--;
		}

		this.tablesMap.putAll(localSortedMap);

		ArrayList localArrayList3 = new ArrayList(this.tablesMap
                .keySet());

		boolean tablesAvailable = false;
		// Walks from the end so removeViewAt(j) does not shift the indices still to be visited.
		// Availability is read before removal, so a table removed here still counts.
		j = localArrayList3.size() - 1;
		while (j >= 0) {
			TableListTable localTableListTable3 = (TableListTable) this.tablesMap
					.get(localArrayList3.get(j));
            if (localTableListTable3.getTableInfo().isAvailable()) {
				tablesAvailable = true;
			}
            if (localTableListTable3.canRemove()) {
				this.tablesMap.remove(localArrayList3.get(j));
				removeViewAt(j);
			}
			j--;
		}

		if (tablesAvailable != this.tableAvailable) {
            View localView2 = getRootView().findViewById(R.id.textViewNoGamesAvailable);
            this.tableAvailable = tablesAvailable;
            if (this.noGamesAnimator != null)
                this.noGamesAnimator.cancel();
            if (this.tableAvailable) {
                this.noGamesAnimator = ObjectAnimator.ofFloat(localView2,
                        "alpha", new float[] {localView2.getAlpha(), 0.0F});
            }else {
                this.noGamesAnimator = ObjectAnimator.ofFloat(localView2,
                        "alpha", new float[] {localView2.getAlpha(), 1.0F});
            }
            // Duration scales with the alpha still to cover, e.g. alpha 0.4 fading to 1 takes 600
            // ms, so a cancelled fade resumes at the same speed.
            int i3 = (int)(1000.0F * Math.abs((this.tableAvailable ? 0.0F : 1.0F) - localView2.getAlpha()));
            this.noGamesAnimator.setDuration(i3);
            this.noGamesAnimator.setInterpolator(new LinearInterpolator());
            this.noGamesAnimator.start();
		}

        updateTablePositionsIfNeeded();
	}

    protected void updateTablePositionsIfNeeded() {
        // Only one position pass runs at a time; later requests wait for the running animations to
        // finish.
        if ((this.needsPositionUpdate == true) && (this.updatingPositions == false)) {
            updateTablePositions();
        }
    }

    protected void updateTablePositions() {
        this.needsPositionUpdate = false;
        this.updatingPositions = true;
        // Shift of the last table above the visible area; it is scrolled away so visible content
        // does not jump.
        int scrollOffset = 0;
        Rect localRect = getVisibleRect();
        int startScreenTop = localRect.top;
        int endScreenBottom = localRect.bottom;

        int yPosition = this.tableTopBottomMargin;
        Iterator localIterator = this.tablesMap.values().iterator();
        while (localIterator.hasNext())
        {
            TableListTable localTableListTable = (TableListTable)localIterator.next();
            int tablePosition = localTableListTable.getPosition();

            // A position of 0 or less marks a table not yet placed; it goes straight to its slot.
            if (tablePosition <= 0)
            {
                localTableListTable.setPosition(yPosition);
            }
            else if (tablePosition < startScreenTop)
            {
                scrollOffset = yPosition - tablePosition;
                localTableListTable.setPosition(yPosition);
            }
            else if ((tablePosition <= endScreenBottom) || (yPosition <= endScreenBottom))
            {
                if (scrollOffset != 0)
                    localTableListTable.setPosition(localTableListTable.getPosition() + scrollOffset);
            }
            else
            {
                localTableListTable.setPosition(yPosition);
            }
            // Unavailable tables take no space, so the tables after them close the gap.
            if (localTableListTable.getTableInfo().isAvailable())
                yPosition += localTableListTable.getHeight() + 2 * this.tableTopBottomMargin;
        }
        ScrollView localScrollView = getScrollView();
        // Height must also fit the current viewport moved by the scroll shift, or the scroll would
        // be clamped.
        int desiredTableHeight = Math.max(yPosition, scrollOffset + (localScrollView.getScrollY() + localScrollView.getHeight()));
        if (desiredTableHeight > this.tableListHeight) {
            this.plannedScroll = scrollOffset;
            setTableListHeight(desiredTableHeight);
        } else {
            this.plannedScroll = 0;
            localScrollView.scrollBy(0, scrollOffset);
        }

        setupAnimations();
    }
	
	/**
	 * Animates tables to the same slots updateTablePositions computed; property names must match
	 * setters on TableListTable and this view.
	 */
	protected void setupAnimations() {
		ArrayList localArrayList = new ArrayList();
		ObjectAnimator localObjectAnimator;
		LinearInterpolator localLinearInterpolator;
		Iterator localIterator1 = this.tablesMap.values().iterator();
		AccelerateDecelerateInterpolator localAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();


		boolean needAnimation = false;
		int yPosition = this.tableTopBottomMargin;
		while (localIterator1.hasNext()) {
			TableListTable localTableListTable2 = (TableListTable) localIterator1
					.next();

			if (localTableListTable2.getTableInfo().isAvailable())
			{
				// An unplaced, invisible available table gets no slot here and asks for another
				// pass.
				if ((localTableListTable2.getPosition() > 0) || (localTableListTable2.getOpacity() != 0.0F))
				{
					if (yPosition != localTableListTable2.getPosition()) {
						localObjectAnimator = ObjectAnimator.ofInt(
								localTableListTable2, "position", new int[] {
										localTableListTable2.getPosition(),
										yPosition });
						localObjectAnimator.setDuration(1000L);
						localObjectAnimator
								.setInterpolator(localAccelerateDecelerateInterpolator);
						localArrayList.add(localObjectAnimator);
						needAnimation = true;
					}
					yPosition += localTableListTable2.getHeight() + 2
							* this.tableTopBottomMargin;
				}
				else
				{
					this.needsPositionUpdate = true;
				}
			}
		}

		// Only shrinking is animated; growth is applied immediately in updateTablePositions.
		if (yPosition < this.tableListHeight) {
			ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofInt(this,
					"tableListHeight", new int[] { this.tableListHeight,
							yPosition });
			localObjectAnimator2.setDuration(1000L);
			localObjectAnimator2
					.setInterpolator(localAccelerateDecelerateInterpolator);
			localArrayList.add(localObjectAnimator2);
			needAnimation = true;
		}

		localLinearInterpolator = new LinearInterpolator();
		Iterator localIterator2 = this.tablesMap.values().iterator();

		while (localIterator2.hasNext()) {
			TableListTable localTableListTable1 = (TableListTable) localIterator2
					.next();
			float availableOpacity = localTableListTable1.getTableInfo().isAvailable() ? 1.0F
					: 0.0F;
			if (availableOpacity != localTableListTable1.getOpacity()) {
				ObjectAnimator localObjectAnimator1 = ObjectAnimator
						.ofFloat(localTableListTable1, "opacity", new float[] {
								localTableListTable1.getOpacity(),
								availableOpacity });
				localObjectAnimator1.setDuration(1000L);
				localObjectAnimator1.setInterpolator(localLinearInterpolator);
				localArrayList.add(localObjectAnimator1);
				needAnimation = true;
			}
		}

		if (needAnimation) {
			AnimatorSet localAnimatorSet = new AnimatorSet();
			localAnimatorSet.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator paramAnonymousAnimator) {
				}

				public void onAnimationEnd(Animator paramAnonymousAnimator) {
					TableListView.this.animationsComplete();
				}

				public void onAnimationRepeat(Animator paramAnonymousAnimator) {
				}

				public void onAnimationStart(Animator paramAnonymousAnimator) {
				}
			});
			localAnimatorSet.playTogether(localArrayList);
			localAnimatorSet.start();
		} else
			animationsComplete();
	}

	/**
	 * Closes the running pass and starts any pass requested meanwhile.
	 */
	protected void animationsComplete() {
		this.updatingPositions = false;
		updateTablePositionsIfNeeded();
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Iterator localIterator = this.tablesMap.values().iterator();
		while (localIterator.hasNext()) {
			TableListTable localTableListTable = (TableListTable) localIterator
					.next();
			localTableListTable.getTableView().layout(this.sidePadding,
					localTableListTable.getPosition(), r - l - this.sidePadding,
					localTableListTable.getPosition()
							+ localTableListTable.getHeight());
		}

        if (this.plannedScroll != 0) {
            getScrollView().scrollBy(0, this.plannedScroll);
            this.plannedScroll = 0;
        }
	}

	protected void onMeasure(int paramInt1, int paramInt2) {
		// Takes all the width the parent allows and exactly tableListHeight in height; children
		// get that width minus both side paddings.
		setMeasuredDimension(resolveSize(2147483647, paramInt1),
				resolveSize(this.tableListHeight, paramInt2));
		Iterator localIterator = this.tablesMap.values().iterator();
		while (localIterator.hasNext()) {
			TableListTable localTableListTable = (TableListTable) localIterator
					.next();
			int i = View.MeasureSpec.makeMeasureSpec(
					getMeasuredWidth() - 2 * this.sidePadding,
					View.MeasureSpec.EXACTLY);
			int j = View.MeasureSpec.makeMeasureSpec(
					localTableListTable.getHeight(), View.MeasureSpec.EXACTLY);
			localTableListTable.getTableView().measure(i, j);
		}
	}

	protected ScrollView getScrollView() {
		// Parent must be a ScrollView, or this throws ClassCastException.
		return (ScrollView) getParent();
	}

	/**
	 * In the scroll view's content coordinates.
	 */
	protected Rect getVisibleRect() {
		ScrollView localScrollView = getScrollView();
		Rect localRect = new Rect(localScrollView.getScrollX(),
				localScrollView.getScrollY(), localScrollView.getScrollX()
						+ localScrollView.getWidth(),
				localScrollView.getScrollY() + localScrollView.getHeight());
		return localRect;
	}

	public void removeAllTables() {
		this.tablesMap.clear();
		removeAllViews();
	}

	public int getTableListHeight() {
		return this.tableListHeight;
	}

	public void setTableListHeight(int tableListHeight) {
		this.tableListHeight = tableListHeight;
        // Asks the scroll view to re-measure so onMeasure reports the new height; also used by the
        // height animator.
        getScrollView().requestLayout();
	}
}
