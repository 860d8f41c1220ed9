package ucd.pacc.model;

/**
 * Options of a text property definition.
 */
public class TextPropertyDefinitionOptions extends PropertyExpressionPropertyDefinitionOptions {
}
