package ucd.pacc.model;

/**
 * Options of a text area property definition.
 */
public class TextAreaPropertyDefinitionOptions extends PropertyExpressionPropertyDefinitionOptions {
}
