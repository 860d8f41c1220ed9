package ucd.pacc.model;

import java.util.Optional;

/**
 * A step whose resources may be chosen by a resource tag.
 */
public interface ResourceStep {
    Optional<ResourceTagName> getByResourceTag();

    void setByResourceTag(Optional<ResourceTagName> byResourceTag);
}
