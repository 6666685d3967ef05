/*
 * Adapts a provider's StoredProcedureQuery to the container's QueryWrapper, passing the
 * non-transactional flag and entity manager on to the superclass. Every method casts the inherited
 * delegate to StoredProcedureQuery and forwards the call. The setters return this wrapper instead
 * of the delegate's result, so chained calls keep going through the wrapper. The two parameter
 * registration methods instead return whatever the delegate returns.
 */
package jeus.persistence.container;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Parameter;
import javax.persistence.ParameterMode;
import javax.persistence.StoredProcedureQuery;
import javax.persistence.TemporalType;

public class StoredProcedureQueryWrapper extends QueryWrapper implements StoredProcedureQuery {

    /**
     * The delegate must really be a StoredProcedureQuery, because every method here casts it; any
     * other query fails with ClassCastException on its first call.
     */
    StoredProcedureQueryWrapper(StoredProcedureQuery delegate, boolean nonTxMode, EntityManager nonTxEntityManager) {
        super(delegate, nonTxMode, nonTxEntityManager);
    }

    /**
     * Returning this keeps a chain on the wrapper: in setHint(...).execute(), execute runs on this
     * class and is forwarded again.
     */
    @Override
    public StoredProcedureQuery setHint(String hintName, Object value) {
        ((StoredProcedureQuery)delegate).setHint(hintName, value);
        return this;
    }

    @Override
    public <T> StoredProcedureQuery setParameter(Parameter<T> param, T value) {
        ((StoredProcedureQuery)delegate).setParameter(param, value);
        return this;
    }

    @Override
    public StoredProcedureQuery setParameter(Parameter<Calendar> param, Calendar value, TemporalType temporalType) {
        ((StoredProcedureQuery)delegate).setParameter(param, value, temporalType);
        return this;
    }

    @Override
    public StoredProcedureQuery setParameter(Parameter<Date> param, Date value, TemporalType temporalType) {
        ((StoredProcedureQuery)delegate).setParameter(param, value, temporalType);
        return this;
    }

    @Override
    public StoredProcedureQuery setParameter(String name, Object value) {
        ((StoredProcedureQuery)delegate).setParameter(name, value);
        return this;
    }

    @Override
    public StoredProcedureQuery setParameter(String name, Calendar value, TemporalType temporalType) {
        ((StoredProcedureQuery)delegate).setParameter(name, value, temporalType);
        return this;
    }

    @Override
    public StoredProcedureQuery setParameter(String name, Date value, TemporalType temporalType) {
        ((StoredProcedureQuery)delegate).setParameter(name, value, temporalType);
        return this;
    }

    /**
     * The positional setters follow the same pattern: forward the call, then return the wrapper.
     */
    @Override
    public StoredProcedureQuery setParameter(int position, Object value) {
        ((StoredProcedureQuery)delegate).setParameter(position, value);
        return this;
    }

    @Override
    public StoredProcedureQuery setParameter(int position, Calendar value, TemporalType temporalType) {
        ((StoredProcedureQuery)delegate).setParameter(position, value, temporalType);
        return this;
    }

    @Override
    public StoredProcedureQuery setParameter(int position, Date value, TemporalType temporalType) {
        ((StoredProcedureQuery)delegate).setParameter(position, value, temporalType);
        return this;
    }

    /**
     * Like the parameter setters, this returns the wrapper rather than the delegate.
     */
    @Override
    public StoredProcedureQuery setFlushMode(FlushModeType flushMode) {
        ((StoredProcedureQuery)delegate).setFlushMode(flushMode);
        return this;
    }

    @Override
    public StoredProcedureQuery registerStoredProcedureParameter(int position, Class type, ParameterMode mode) {
        // Returns the delegate's own result. Any call chained after registration therefore goes
        // straight to the delegate and bypasses this wrapper.
        return ((StoredProcedureQuery)delegate).registerStoredProcedureParameter(position, type, mode);
    }

    @Override
    public StoredProcedureQuery registerStoredProcedureParameter(String parameterName, Class type, ParameterMode mode) {
        // Same as the positional form: the chain continues on the delegate, not on the wrapper.
        return ((StoredProcedureQuery)delegate).registerStoredProcedureParameter(parameterName, type, mode);
    }

    @Override
    public Object getOutputParameterValue(int position) {
        // The value comes straight from the delegate, without conversion.
        return ((StoredProcedureQuery)delegate).getOutputParameterValue(position);
    }

    @Override
    public Object getOutputParameterValue(String parameterName) {
        return ((StoredProcedureQuery)delegate).getOutputParameterValue(parameterName);
    }

    @Override
    public boolean execute() {
        // Execution runs entirely on the delegate; this class adds no logic around it.
        return ((StoredProcedureQuery)delegate).execute();
    }

    @Override
    public boolean hasMoreResults() {
        // Forwarded unchanged; calls that move through the results use the delegate's state.
        return ((StoredProcedureQuery)delegate).hasMoreResults();
    }

    @Override
    public int getUpdateCount() {
        // Forwarded unchanged; the count is the delegate's value for its current result.
        return ((StoredProcedureQuery)delegate).getUpdateCount();
    }
}
