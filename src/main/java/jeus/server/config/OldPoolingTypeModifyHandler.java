/*
 * Pushes runtime changes to a data source's legacy pooling settings (min, max, step and period)
 * into its live connection pool and the in-memory configuration. applyChanges reads the current
 * pooling object from the observable's root and finds its change node under the database,
 * connection pool and pooling nodes. It turns each modified setting into a string entry of a
 * property map, using the schema default when the setting was deleted. The map goes to
 * JDBCResourceInternal.updateCP. On success, or when the pool does not exist yet, the values are
 * copied into the runtime object and their changes marked activated; other pool failures leave
 * them pending.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.OldPoolingType;

public class OldPoolingTypeModifyHandler extends AbstractJDBCModifyHandler {

    public static final String MIN    = "min";
    public static final String MAX    = "max";
    public static final String STEP   = "step";
    public static final String PERIOD = "period";

    public OldPoolingTypeModifyHandler(String jdbcId) {
        super(jdbcId);
        // The pooling query for this data source locates both the runtime object and its change
        // node; queries names the four child settings this handler tracks.
        query = QueryFactory.getPooling(jdbcId);
        queries = new String[] { MIN, MAX, STEP, PERIOD };
    }

    @Override
    public void applyChanges(Observable observable, Map<String, Modify> modifies) {
        // Runtime pooling object that the setters below update; its class is also where the
        // defaults for deleted settings are looked up.
        OldPoolingType oldPoolingTypeRuntime = (OldPoolingType) Utils.read(observable.getRootObject(), this.query);

        // Walks the change tree from the database node through the connection pool node to the
        // pooling node, each level keyed by a query built from the same data source id and chained
        // directly on the previous lookup's result.
        ConfigurationChange oldPoolingTypeConfigurationChange =
                observable.getChange().getChildChange(QueryFactory.getDatabase(dataSourceId)).getChildChange(
                        QueryFactory.getConnectionPool(dataSourceId)).getChildChange(this.query);

        JDBCResourceInternal jdbcResourceInternal = JDBCResourceInternal.getInstance();

        ConfigurationChange minConfigurationChange = null;
        ConfigurationChange maxConfigurationChange = null;
        ConfigurationChange stepConfigurationChange = null;
        ConfigurationChange periodConfigurationChange = null;

        Modify minChildModify = null;
        Modify maxChildModify = null;
        Modify stepChildModify = null;
        Modify periodChildModify = null;

        Object minRuntimeValue = null;
        Object maxRuntimeValue = null;
        Object stepRuntimeValue = null;
        Object periodRuntimeValue = null;

        // Holds only the settings present in modifies, keyed by pool property names. After
        // updateCP, the presence of a key is the only marker of which runtime field and change
        // node to update, so an unmodified setting is left untouched.
        Map<String, Object> properties = new HashMap<String, Object>();
        for (String query : modifies.keySet()) {
            // The _this_ entry describes the pooling element as a whole; it is passed to
            // determineConfigurationChangeValues at the end rather than mapped to a property.
            if (query.equals("_this_")) {
                continue;
            }

            if (query.equals(MIN)) {
                minChildModify = modifies.get(query);

                minConfigurationChange = composeConfigurationChange(query, oldPoolingTypeConfigurationChange);

                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            getClass().getSimpleName(), minChildModify);
                }

                // A deleted setting falls back to the default declared for that field on the
                // runtime class. It is read as Integer so that the cast before setMin holds; max
                // and step follow the same pattern.
                if (minChildModify instanceof Delete) {
                    minRuntimeValue =
                            XmlUtils.getDefaultValue(oldPoolingTypeRuntime.getClass(), MIN, Integer.class);
                } else {
                    minRuntimeValue = minChildModify.getNewValue();
                }

                // The pool receives the value as a string, while the typed object is kept for the
                // runtime setter.
                properties.put("MinPoolSize", minRuntimeValue.toString());
            } else if (query.equals(MAX)) {
                maxChildModify = modifies.get(query);

                maxConfigurationChange = composeConfigurationChange(query, oldPoolingTypeConfigurationChange);

                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            getClass().getSimpleName(), maxChildModify);
                }

                if (maxChildModify instanceof Delete) {
                    maxRuntimeValue =
                            XmlUtils.getDefaultValue(oldPoolingTypeRuntime.getClass(), MAX, Integer.class);
                } else {
                    maxRuntimeValue = maxChildModify.getNewValue();
                }

                properties.put("MaxPoolSize", maxRuntimeValue.toString());
            } else if (query.equals(STEP)) {
                stepChildModify = modifies.get(query);

                stepConfigurationChange = composeConfigurationChange(query, oldPoolingTypeConfigurationChange);

                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            getClass().getSimpleName(), stepChildModify);
                }

                if (stepChildModify instanceof Delete) {
                    stepRuntimeValue =
                            XmlUtils.getDefaultValue(oldPoolingTypeRuntime.getClass(), STEP, Integer.class);
                } else {
                    stepRuntimeValue = stepChildModify.getNewValue();
                }

                properties.put("PoolSizeStep", stepRuntimeValue.toString());
            } else if (query.equals(PERIOD)) {
                periodChildModify = modifies.get(query);

                periodConfigurationChange = composeConfigurationChange(query, oldPoolingTypeConfigurationChange);

                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            getClass().getSimpleName(), periodChildModify);
                }

                // Period is resolved as Long, unlike the three Integer settings, to match the cast
                // before setPeriod.
                if (periodChildModify instanceof Delete) {
                    periodRuntimeValue =
                            XmlUtils.getDefaultValue(oldPoolingTypeRuntime.getClass(), PERIOD, Long.class);
                } else {
                    periodRuntimeValue = periodChildModify.getNewValue();
                }

                properties.put("PoolPeriod", periodRuntimeValue.toString());
            }
        }

        try {
            // Applies all collected properties in one call, so either every setting reaches the
            // success branch or all of them take the same failure branch together.
            jdbcResourceInternal.updateCP(dataSourceId, properties);

            // A non-null entry means min was part of this change; its typed value is written to
            // the runtime object only after the pool accepted it.
            if (properties.get("MinPoolSize") != null) {
                oldPoolingTypeRuntime.setMin((Integer) minRuntimeValue);
                activated(minConfigurationChange, minChildModify);
            }
            if (properties.get("MaxPoolSize") != null) {
                oldPoolingTypeRuntime.setMax((Integer) maxRuntimeValue);
                activated(maxConfigurationChange, maxChildModify);
            }
            if (properties.get("PoolSizeStep") != null) {
                oldPoolingTypeRuntime.setStep((Integer) stepRuntimeValue);
                activated(stepConfigurationChange, stepChildModify);
            }
            if (properties.get("PoolPeriod") != null) {
                oldPoolingTypeRuntime.setPeriod((Long) periodRuntimeValue);
                activated(periodConfigurationChange, periodChildModify);
            }

            if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
                logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, this.query);
            }
        } catch (ConnectionPoolNotCreatedException e) {
            if (properties.get("MinPoolSize") != null) {
                oldPoolingTypeRuntime.setMin((Integer) minRuntimeValue);
                activated(minConfigurationChange, minChildModify);
                JDBCModifyHandlerHelper.setProperty(dataSourceId, "MinPoolSize", minRuntimeValue);
            }
            if (properties.get("MaxPoolSize") != null) {
                oldPoolingTypeRuntime.setMax((Integer) maxRuntimeValue);
                activated(maxConfigurationChange, maxChildModify);
                JDBCModifyHandlerHelper.setProperty(dataSourceId, "MaxPoolSize", maxRuntimeValue);
            }
            if (properties.get("PoolSizeStep") != null) {
                oldPoolingTypeRuntime.setStep((Integer) stepRuntimeValue);
                activated(stepConfigurationChange, stepChildModify);
                JDBCModifyHandlerHelper.setProperty(dataSourceId, "PoolSizeStep", stepRuntimeValue);
            }
            if (properties.get("PoolPeriod") != null) {
                oldPoolingTypeRuntime.setPeriod((Long) periodRuntimeValue);
                activated(periodConfigurationChange, periodChildModify);
                JDBCModifyHandlerHelper.setProperty(dataSourceId, "PoolPeriod", periodRuntimeValue);
            }

            if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
                logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, this.query);
            }
        } catch (ConnectionPoolException e) {
            // Any other pool failure leaves the runtime object unchanged and marks the tracked
            // changes pending; the failure is then logged with its exception.
            pending(minConfigurationChange, minChildModify);
            pending(maxConfigurationChange, maxChildModify);
            pending(stepConfigurationChange, stepChildModify);
            pending(periodConfigurationChange, periodChildModify);

            if (properties.get("MinPoolSize") != null) {
                pending(minConfigurationChange, minChildModify);
            }
            if (properties.get("MaxPoolSize") != null) {
                pending(maxConfigurationChange, maxChildModify);
            }
            if (properties.get("PoolSizeStep") != null) {
                pending(stepConfigurationChange, stepChildModify);
            }
            if (properties.get("PoolPeriod") != null) {
                pending(periodConfigurationChange, periodChildModify);
            }

            if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
                logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, this.query, e);
            }
        }

        // Runs after every branch so that the pooling change node reflects the outcome, using the
        // _this_ modify, if any, and the runtime object.
        determineConfigurationChangeValues(oldPoolingTypeConfigurationChange, modifies.get("_this_"), oldPoolingTypeRuntime);
    }
}
