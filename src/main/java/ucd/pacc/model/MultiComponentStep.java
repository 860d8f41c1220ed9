package ucd.pacc.model;

import java.util.Optional;

/**
 * A step that works on the components that carry a component tag.
 */
public interface MultiComponentStep {
    Optional<ComponentTagName> getByComponentTag();

    void setByComponentTag(Optional<ComponentTagName> byComponentTag);

    Concurrency getMaxConcurrentComponents();

    void setMaxConcurrentComponents(Concurrency maxConcurrentComponents);
}
