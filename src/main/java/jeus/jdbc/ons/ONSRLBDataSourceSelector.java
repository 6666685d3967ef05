/*
 * Picks a component data source by weighted round robin on advisory percents. The state is kept in
 * an immutable Selection that is swapped with compare-and-set, so concurrent callers need no lock.
 * update() rebuilds the snapshot from the usable instances along with their largest percent and
 * greatest common divisor. selectDataSource() then moves the index and a falling percent threshold
 * forward until it reaches an instance whose percent meets the threshold.
 */
package jeus.jdbc.ons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jeus.jdbc.helper.DataSourceSelector;
import jeus.jdbc.helper.DefaultRoundRobinDataSourceSelector;

public class ONSRLBDataSourceSelector extends DefaultRoundRobinDataSourceSelector implements DataSourceSelector {
	/**
	 * The initial snapshot is empty, so selection falls back to plain round robin until the first
	 * update.
	 */
	private final AtomicReference<Selection> selection = new AtomicReference<ONSRLBDataSourceSelector.Selection>(new Selection(-1, 0, 0, 0, new ArrayList<ComponentDataSourceRACInfo>()));

	// Weighted round robin by advisory percent; falls back to plain round robin when no instance is usable.
	@Override
	public String selectDataSource() {
		Selection selection;
		List<ComponentDataSourceRACInfo> effectiveComponentDataSourceRACInfoSet;
		int index;
		int pivotPercent;
		// Works on one snapshot and retries from a fresh one if another thread swapped it in the
		// meantime.
		do {
			selection = this.selection.get();
			effectiveComponentDataSourceRACInfoSet = selection.getEffectiveComponentDataSourceRACInfoSet();

			index = selection.getIndex();
			pivotPercent = selection.getPivotPercent();
			int size = effectiveComponentDataSourceRACInfoSet.size();
			int gcd = selection.getGcd();
			int maxPercent = selection.getMaxPercent();

			if (effectiveComponentDataSourceRACInfoSet.isEmpty()) {
				return super.selectDataSource();
			}

			// With percents [50, 25], max 50 and gcd 25, starting from index -1 and pivot 0, the
			// calls pick A, A, B in turn, a 2:1 ratio. The loop ends because the pivot resets to
			// the max percent, which at least one entry has.
			do {
				index = (index + 1) % size;
				if (index == 0) {
					pivotPercent -= gcd;
					if (pivotPercent <= 0) {
						pivotPercent = maxPercent;
					}
				}
			} while (effectiveComponentDataSourceRACInfoSet.get(index).getPercent() < pivotPercent);
		} while (!this.selection.compareAndSet(selection, new Selection(index, pivotPercent, selection)));
		return effectiveComponentDataSourceRACInfoSet.get(index).getDataSourceID();
	}

	/**
	 * Keeps only flags 1 to 3 (good, unknown, violating as parsed). The index and pivot are reset,
	 * so the rotation restarts with each new advisory.
	 */
	public void update(Collection<ComponentDataSourceRACInfo> componentDataSourceRACInfoList) {
		List<Integer> percentList = new ArrayList<Integer>();
		List<ComponentDataSourceRACInfo> effectiveComponentDataSourceRACInfoSet = new ArrayList<ComponentDataSourceRACInfo>();
		for (ComponentDataSourceRACInfo componentDataSourceRACInfo : componentDataSourceRACInfoList) {
			if (componentDataSourceRACInfo.getFlag() >= 1 && componentDataSourceRACInfo.getFlag() <= 3) {
				percentList.add(componentDataSourceRACInfo.getPercent());
				effectiveComponentDataSourceRACInfoSet.add(componentDataSourceRACInfo);
			}
		}

		selection.set(new Selection(-1, 0, max(percentList), gcd(percentList), effectiveComponentDataSourceRACInfoSet));
	}

	/**
	 * Returns -1 for an empty list; selection never reaches that value because an empty set falls
	 * back to round robin first.
	 */
	private static int max(List<Integer> percentList) {
		int max = -1;

		for (int percent : percentList) {
			if (percent > max) {
				max = percent;
			}
		}

		return max;
	}

	/**
	 * Folds the pairwise gcd over the list, e.g. [40, 30, 20] gives 10; an empty list gives 0.
	 */
	private static int gcd(List<Integer> intList) {
		int size = intList.size();
		if (size == 0) {
			return 0;
		}

		int a = intList.get(0);
		int b;
		for (int i = 1; i < size; i++) {
			b = intList.get(i);
			a = gcd(a, b);
		}
		return a;
	}

	/**
	 * Euclid's method: gcd(40, 30) goes to gcd(30, 10), then gcd(10, 0), which is 10.
	 */
	private static int gcd(int a, int b) {
		if (b == 0) {
			return a;
		} else {
			return gcd(b, a % b);
		}
	}

	/**
	 * A size of 0 means selectDataSource is using the plain round-robin fallback.
	 */
	public int getEffectiveComponentDataSourceRACInfoSetSize() {
		return selection.get().getEffectiveComponentDataSourceRACInfoSet().size();
	}

	// Immutable snapshot of the selection state, replaced atomically.
	private static class Selection {
		/**
		 * -1 marks a fresh snapshot, so the first step moves to index 0 and lowers the pivot.
		 */
		private final int index;
		private final int pivotPercent;
		private final int maxPercent;
		private final int gcd;
		private final List<ComponentDataSourceRACInfo> effectiveComponentDataSourceRACInfoSet;

		private Selection(int index, int pivotPercent, int maxPercent, int gcd, List<ComponentDataSourceRACInfo> infoSet) {
			this.index = index;
			this.pivotPercent = pivotPercent;
			this.maxPercent = maxPercent;
			this.gcd = gcd;
			effectiveComponentDataSourceRACInfoSet = infoSet;
		}

		/**
		 * Advances only the position; the list, max and gcd are shared with the previous snapshot.
		 */
		private Selection(int index, int pivotPercent, Selection selection) {
			this(index, pivotPercent, selection.getMaxPercent(), selection.getGcd(), selection.getEffectiveComponentDataSourceRACInfoSet());
		}

		private int getIndex() {
			return index;
		}

		private int getPivotPercent() {
			return pivotPercent;
		}

		private int getMaxPercent() {
			return maxPercent;
		}

		private int getGcd() {
			return gcd;
		}

		private List<ComponentDataSourceRACInfo> getEffectiveComponentDataSourceRACInfoSet() {
			return effectiveComponentDataSourceRACInfoSet;
		}
	}
}
