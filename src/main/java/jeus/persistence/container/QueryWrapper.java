package jeus.persistence.container;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.Parameter;
import javax.persistence.Query;
import javax.persistence.TemporalType;

/**
 * A query of a transaction-scoped entity manager called outside a transaction: it runs on the
 * entity manager made for such calls, which is cleared after each execution so that the results
 * come back detached. Setters return this wrapper so chained calls stay wrapped.
 */
public class QueryWrapper implements Query {

    protected final Query delegate;
    protected final boolean nonTxMode;
    protected final EntityManager nonTxEntityManager;

    QueryWrapper(Query delegate, boolean nonTxMode, EntityManager nonTxEntityManager) {
        this.delegate = delegate;
        this.nonTxMode = nonTxMode;
        this.nonTxEntityManager = nonTxEntityManager;
    }

    /**
     * Detaches what the execution loaded.
     */
    protected void afterExecution() {
        if (nonTxMode)
            nonTxEntityManager.clear();
    }

    @Override
    public List getResultList() {
        try {
            return delegate.getResultList();
        } finally {
            afterExecution();
        }
    }

    @Override
    public Object getSingleResult() {
        try {
            return delegate.getSingleResult();
        } finally {
            afterExecution();
        }
    }

    @Override
    public int executeUpdate() {
        try {
            return delegate.executeUpdate();
        } finally {
            afterExecution();
        }
    }

    @Override
    public Query setMaxResults(int maxResult) {
        delegate.setMaxResults(maxResult);
        return this;
    }

    @Override
    public int getMaxResults() {
        return delegate.getMaxResults();
    }

    @Override
    public Query setFirstResult(int startPosition) {
        delegate.setFirstResult(startPosition);
        return this;
    }

    @Override
    public int getFirstResult() {
        return delegate.getFirstResult();
    }

    @Override
    public Query setHint(String hintName, Object value) {
        delegate.setHint(hintName, value);
        return this;
    }

    @Override
    public Map<String, Object> getHints() {
        return delegate.getHints();
    }

    @Override
    public <T> Query setParameter(Parameter<T> param, T value) {
        delegate.setParameter(param, value);
        return this;
    }

    @Override
    public Query setParameter(Parameter<Calendar> param, Calendar value, TemporalType temporalType) {
        delegate.setParameter(param, value, temporalType);
        return this;
    }

    @Override
    public Query setParameter(Parameter<Date> param, Date value, TemporalType temporalType) {
        delegate.setParameter(param, value, temporalType);
        return this;
    }

    @Override
    public Query setParameter(String name, Object value) {
        delegate.setParameter(name, value);
        return this;
    }

    @Override
    public Query setParameter(String name, Calendar value, TemporalType temporalType) {
        delegate.setParameter(name, value, temporalType);
        return this;
    }

    @Override
    public Query setParameter(String name, Date value, TemporalType temporalType) {
        delegate.setParameter(name, value, temporalType);
        return this;
    }

    @Override
    public Query setParameter(int position, Object value) {
        delegate.setParameter(position, value);
        return this;
    }

    @Override
    public Query setParameter(int position, Calendar value, TemporalType temporalType) {
        delegate.setParameter(position, value, temporalType);
        return this;
    }

    @Override
    public Query setParameter(int position, Date value, TemporalType temporalType) {
        delegate.setParameter(position, value, temporalType);
        return this;
    }

    @Override
    public Set<Parameter<?>> getParameters() {
        return delegate.getParameters();
    }

    @Override
    public Parameter<?> getParameter(String name) {
        return delegate.getParameter(name);
    }

    @Override
    public <T> Parameter<T> getParameter(String name, Class<T> type) {
        return delegate.getParameter(name, type);
    }

    @Override
    public Parameter<?> getParameter(int position) {
        return delegate.getParameter(position);
    }

    @Override
    public <T> Parameter<T> getParameter(int position, Class<T> type) {
        return delegate.getParameter(position, type);
    }

    @Override
    public boolean isBound(Parameter<?> param) {
        return delegate.isBound(param);
    }

    @Override
    public <T> T getParameterValue(Parameter<T> param) {
        return delegate.getParameterValue(param);
    }

    @Override
    public Object getParameterValue(String name) {
        return delegate.getParameterValue(name);
    }

    @Override
    public Object getParameterValue(int position) {
        return delegate.getParameterValue(position);
    }

    @Override
    public Query setFlushMode(FlushModeType flushMode) {
        delegate.setFlushMode(flushMode);
        return this;
    }

    @Override
    public FlushModeType getFlushMode() {
        return delegate.getFlushMode();
    }

    @Override
    public Query setLockMode(LockModeType lockMode) {
        delegate.setLockMode(lockMode);
        return this;
    }

    @Override
    public LockModeType getLockMode() {
        return delegate.getLockMode();
    }

    @Override
    public <T> T unwrap(Class<T> cls) {
        if (cls.isInstance(this))
            return cls.cast(this);
        return delegate.unwrap(cls);
    }
}
