package com.zenlavex.irhost.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zenlavex.irhost.view.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of an expandable list whose group rows are SwipeLayouts. It remembers which group positions
 * have their bottom menu open, so a recycled row shows the state of the group it now holds. In
 * Single mode opening one row closes the others.
 */
public abstract class SwipeAdapter extends BaseExpandableListAdapter {

	public enum Mode {
		Single, Multiple
	}

	private Mode mode = Mode.Single;
	/** 菜单打开的group位置 */
	private final Set<Integer> openPositions = new HashSet<Integer>();
	/** 已经显示过的行, Single模式下用来关闭其它行 */
	private final Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Kept in the row's tag, so a recycled row can move its listeners to its new group position.
	 */
	public class ValueBox {
		int position;
		SwipeMemory swipeMemory;
		OnLayoutListener onLayoutListener;

		public ValueBox(int position, SwipeMemory swipeMemory, OnLayoutListener onLayoutListener) {
			this.position = position;
			this.swipeMemory = swipeMemory;
			this.onLayoutListener = onLayoutListener;
		}
	}

	/**
	 * Called on each layout pass of a row: puts its menu into the state remembered for its group.
	 */
	public class OnLayoutListener {
		private int position;

		public OnLayoutListener(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void onLayout(SwipeLayout layout) {
			shownLayouts.add(layout);
			if (openPositions.contains(position)) {
				layout.open(false);
			} else {
				layout.close(false);
			}
		}
	}

	/**
	 * Swipe listener of a row: records whether its group's menu is open.
	 */
	public class SwipeMemory {
		private int position;

		public SwipeMemory(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void onStartOpen(SwipeLayout layout) {
			if (mode == Mode.Single) {
				for (SwipeLayout other : shownLayouts) {
					if (other != layout) {
						other.closeBottomView();
					}
				}
			}
		}

		public void onOpen(SwipeLayout layout) {
			if (mode == Mode.Single) {
				openPositions.clear();
			}
			openPositions.add(position);
		}

		public void onClose(SwipeLayout layout) {
			openPositions.remove(position);
		}
	}
}
