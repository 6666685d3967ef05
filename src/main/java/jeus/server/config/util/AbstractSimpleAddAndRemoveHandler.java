/*
 * Turns the add or remove of one list element into configuration change records. Subclasses do the
 * work in doAdd or doRemove and return a RESULT. ACTIVATED records an activated change and also
 * applies the element to the runtime list found at the query path. PENDING records a pending
 * change and leaves that list alone. Any other result records nothing. Both recording paths find
 * or create one change node for the query under the observable's root change, then attach one
 * child per element, named by subQuery formatted with the id.
 */
package jeus.server.config.util;

import java.util.List;

import jeus.server.config.Observable;
import jeus.server.config.Utils;
import jeus.server.config.observer.ListHandler;
import jeus.util.server.config.ConfigurationChange;
import jeus.util.server.config.ConfigurationChange.ACTION;
import jeus.util.server.config.ConfigurationChange.RESULT;

public abstract class AbstractSimpleAddAndRemoveHandler<T> implements ListHandler<T> {
	protected final String query;
	protected final String subQuery;

	/**
	 * The query is formatted now, while subQuery keeps a %s-style slot for the id, filled per
	 * element. For example, queryFormat "a.%s" with argument "x" and subQueryFormat "b[%s]" give
	 * query "a.x" and subQuery "a.x.b[%s]", and id "1" later yields "a.x.b[1]".
	 */
	public AbstractSimpleAddAndRemoveHandler(String queryFormat, String subQueryFormat, Object... arguments) {
		query = String.format(queryFormat, arguments);

		// A leading dot is added only when it is missing, so "b" and ".b" both produce the same
		// path segment.
		if (!subQueryFormat.startsWith(".")) {
			subQueryFormat = "." + subQueryFormat;
		}

		subQuery = query + subQueryFormat;
	}

	@Override
	public final String getQuery() {
		return query;
	}

	@Override
	public void add(Observable observable, String id, T target) {
		switch (doAdd(observable, id, target)) {
		case ACTIVATED:
			setActivated(observable, id, target, ACTION.ADD);
			break;
		case PENDING:
			setPending(observable, id, target, ACTION.ADD);
			break;
		default:
			break;
		}
	}

	@Override
	public void remove(Observable observable, String id, T target) {
		switch (doRemove(observable, id, target)) {
		case ACTIVATED:
			setActivated(observable, id, target, ACTION.REMOVE);
			break;
		case PENDING:
			setPending(observable, id, target, ACTION.REMOVE);
			break;
		default:
			break;
		}
	}

	protected abstract RESULT doAdd(Observable observable, String id, T target);

	protected abstract RESULT doRemove(Observable observable, String id, T target);

	private void setPending(Observable observable, String id, T target, ACTION action) {
		ConfigurationChange rootChange = observable.getChange();

		// Changes for the same query share one parent node, so several elements changed in one
		// pass become siblings.
		ConfigurationChange change = rootChange.getChildChange(getQuery());
		if (change == null) {
			change = new ConfigurationChange(getQuery());
			rootChange.addChildChange(change);
		}

		ConfigurationChange subChange = new ConfigurationChange(String.format(subQuery, id), action);
		change.addChildChange(subChange);

		if (action == ACTION.ADD) {
			subChange.setPending(null, target, null);
		} else if (action == ACTION.REMOVE) {
			subChange.setPending(target, null, target);
		}
	}

	private void setActivated(Observable observable, String id, T target, ACTION action) {
		ConfigurationChange rootChange = observable.getChange();

		ConfigurationChange change = rootChange.getChildChange(getQuery());
		if (change == null) {
			change = new ConfigurationChange(getQuery());
			rootChange.addChildChange(change);
		}

		ConfigurationChange subChange = new ConfigurationChange(String.format(subQuery, id), action);
		change.addChildChange(subChange);

		@SuppressWarnings("unchecked")
		List<T> runtimeList = (List<T>) Utils.read(observable.getRootObject(), getQuery());
		if (action == ACTION.ADD) {
			subChange.setActivated(null, target, target);
			// The contains check keeps an element that is already present from being added twice.
			if (!runtimeList.contains(target)) {
				runtimeList.add(target);
			}
		} else if (action == ACTION.REMOVE) {
			subChange.setActivated(target, null, null);
			// List.remove drops the first element that is equal to target, and does nothing when
			// there is none.
			runtimeList.remove(target);
		}
    }
}
