/*
 * Base for the per-type option holders; the common options sit in one optional field, and the
 * convenience getters read through it.
 */
package ucd.pacc.model;

import java.util.Optional;

/**
 * The options of one type of property definition, with the common options they all share.
 */
public abstract class PropertyDefinitionOptions {
    private Optional<CommonPropertyDefinitionOptions> commonOptions = Optional.empty();

    public Optional<CommonPropertyDefinitionOptions> getCommonOptions() {
        return commonOptions;
    }

    public void setCommonOptions(Optional<CommonPropertyDefinitionOptions> commonOptions) {
        this.commonOptions = commonOptions;
    }

    public Optional<PropertyDescription> getDescription() {
        // flatMap yields empty when either the common options or the field inside them is missing.
        return commonOptions.flatMap(CommonPropertyDefinitionOptions::getDescription);
    }

    public Optional<PropertyLabel> getLabel() {
        return commonOptions.flatMap(CommonPropertyDefinitionOptions::getLabel);
    }

    public Optional<PropertyPattern> getPattern() {
        return commonOptions.flatMap(CommonPropertyDefinitionOptions::getPattern);
    }

    public boolean isRequired() {
        // With no common options, a definition counts as not required.
        return commonOptions.map(CommonPropertyDefinitionOptions::isRequired).orElse(false);
    }
}
