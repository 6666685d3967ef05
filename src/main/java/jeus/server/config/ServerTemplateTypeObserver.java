/*
 * Applies changes to individual server templates, which are addressed by name, to the runtime
 * domain configuration. support keeps only the diffs whose query, in patterned form, equals the
 * template pattern returned by getName. update then records each of them as an activated
 * ConfigurationChange and writes its after-value into the runtime DomainType, creating the entry
 * when it is absent.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DomainType;

public class ServerTemplateTypeObserver implements ConfigurationObserver {
    @Override
    public Map<String, Diff> support(Map<String, Diff> diffs) {
        Map<String, Diff> supports = new HashMap<String, Diff>();
        for (Map.Entry<String, Diff> diff : diffs.entrySet()) {
            // Each key is compared with getName in its patterned form, and non-matching diffs are
            // dropped; if nothing matches, the result is an empty map.
            String patternedQuery = Utils.getPatternedQuery(diff.getKey());
            if (patternedQuery.equals(getName())) {
                supports.put(diff.getKey(), diff.getValue());
            }
        }
        return supports;
    }

    @Override
    public void update(Observable observable, Map<String, Diff> supports) {
        for (Map.Entry<String, Diff> support : supports.entrySet()) {
            String query = support.getKey();
            Diff diff = support.getValue();

            ConfigurationChange rootChange = observable.getChange();
            // A change node already registered under the same query is reused rather than added a
            // second time.
            ConfigurationChange currentChange = rootChange.getChildChange(query);
            if (currentChange == null) {
                currentChange = new ConfigurationChange(query);
                rootChange.addChildChange(currentChange);
            }

            // update runtime
            currentChange.setActivated(diff.getBefore(), diff.getAfter(), diff.getAfter());
            DomainType runtimeDescriptor = (DomainType) observable.getRootObject();
            Object resultJaxb = Utils.read(runtimeDescriptor, query);
            // A missing runtime node is created from the after-value, and an existing node is
            // updated in place.
            if (resultJaxb == null) {
                Utils.create(runtimeDescriptor, query, diff.getAfter());
            } else {
                Utils.update(runtimeDescriptor, query, diff.getAfter());
            }
        }
    }

    @Override
    public String getName() {
        return "serverTemplates.serverTemplate.{? name == \'%s\' }";
    }
}
