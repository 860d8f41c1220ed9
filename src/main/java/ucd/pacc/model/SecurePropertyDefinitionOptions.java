package ucd.pacc.model;

/**
 * Options of a secure property definition.
 */
public class SecurePropertyDefinitionOptions extends PropertyExpressionPropertyDefinitionOptions {
}
