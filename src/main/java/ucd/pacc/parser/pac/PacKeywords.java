/*
 * Holds the pac file keywords as public String constants and gathers them once into a sorted,
 * read-only list. The static initializer scans the class's own declared fields by reflection. It
 * keeps each field that is public, static, final and of type String, reads its value, and sorts
 * the values in natural String order. The result is published through getAllKeywords, so declaring
 * a new such constant is enough to add a keyword to the list; there is no separate registration.
 */
package ucd.pacc.parser.pac;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The list of all keywords in the pac file.
 */
public final class PacKeywords {

    /**
     * Get the list of all pac keywords.
     * 
     * @return The list.
     */
    public static List<String> getAllKeywords() {
        // The same unmodifiable list instance is returned on every call; any attempt to change it
        // throws UnsupportedOperationException.
        return allKeywords;
    }

    /**
     * Assigned only in the static block below; being private and of type List keeps this field out
     * of its own scan.
     */
    private static final List<String> allKeywords;
    static {
        ArrayList<String> list = new ArrayList<>();
        // getDeclaredFields also returns private fields, including allKeywords itself, hence the
        // modifier and type filter that follows.
        for (Field f : PacKeywords.class.getDeclaredFields()) {
            int modifiers = f.getModifiers();
            // All four conditions are required: a field that is not public, not static, not final
            // or not a String is ignored, so a public static final int would not be listed.
            if ((modifiers & Modifier.FINAL) != 0 && (modifiers & Modifier.STATIC) != 0 && (modifiers & Modifier.PUBLIC) != 0
                    && f.getType() == String.class) {
                try {
                    // The constants appear after this block, yet their values are already set
                    // here. Static final fields initialised with String literals are compile-time
                    // constants, and these are initialised before the static block runs. A
                    // constant computed at run time would still be null at this point.
                    Object value = f.get(null);
                    // A null value makes class initialisation fail with an
                    // ExceptionInInitializerError instead of putting null into the list.
                    Objects.requireNonNull(value);
                    list.add((String) value);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // A reflection failure aborts initialisation of the class; later uses of it
                    // then get NoClassDefFoundError.
                    throw new ExceptionInInitializerError(e);
                }
            }
        }
        // A null comparator means natural order, compared char by char: "select" precedes
        // "select-components-by-tag", which precedes "selected", because '-' sorts before 'e'.
        // Equal values are kept, so two constants with the same text give two entries.
        list.sort(null);
        // Shrinks the backing array to the number of keywords collected; the contents are
        // unchanged.
        list.trimToSize();
        // No other reference to list escapes this block, so the wrapped list cannot change after
        // this point.
        allKeywords = Collections.unmodifiableList(list);
    }

    // @formatter:off
    public static final String ACQUIRE_LOCK = "acquire-lock";
    /**
     * Every constant from here to the end is collected by the scan above, because each is a public
     * static final String literal.
     */
    public static final String ADD_INVENTORY_STATUS = "add-inventory-status";
    public static final String ADD_PROCESS_WARNING = "add-process-warning";
    public static final String ALL = "all";
    public static final String ANY_USER = "any-user";
    public static final String APPLICATION_MANUAL_TASK = "application-manual-task";
    public static final String APPLICATION_ROLES = "application-roles";
    public static final String APPLICATION_RUN_COMPONENT_PROCESS = "application-run-component-process";
    public static final String APPLY_CONFIGURATION = "apply-configuration";
    public static final String AS = "as";
    public static final String CASE = "case";
    public static final String CHECKBOX = "checkbox";
    public static final String COMMAND = "command";
    public static final String COMMENT_PROMPT = "comment-prompt";
    public static final String COMMENT_REQUIRED = "comment-required";
    public static final String COMPLETE = "complete";
    public static final String COMPONENT = "component";
    public static final String COMPONENT_MANUAL_TASK = "component-manual-task";
    public static final String COMPONENT_ROLES = "component-roles";
    public static final String COMPONENT_RUN_COMPONENT_PROCESS = "component-run-component-process";
    public static final String DATE_TIME = "date-time";
    public static final String DEFAULT = "default";
    public static final String DEPLOYING_USER = "deploying-user";
    public static final String DESCRIPTION = "description";
    public static final String END = "end";
    public static final String ENVIRONMENT_ROLES = "environment-roles";
    public static final String EVALUATE = "evaluate";
    public static final String FAILURE = "failure";
    public static final String FAIL_FAST = "fail-fast";
    public static final String FALSE = "false";
    public static final String FINISH = "finish";
    public static final String FOR = "for";
    public static final String FOR_EACH_AGENT = "for-each-agent";
    public static final String FOR_EACH_RESOURCE_TAG = "for-each-resource-tag";
    public static final String GENERIC_MANUAL_TASK = "generic-manual-task";
    public static final String GROUP = "group";
    public static final String GROUPS = "groups";
    public static final String IDENTITIES = "identities";
    public static final String IGNORE_CHILD_WARNINGS = "ignore-child-warnings";
    public static final String INSTALL_COMPONENT = "install-component";
    public static final String INSTALL_MULTIPLE_COMPONENTS = "install-multiple-components";
    public static final String IS = "is";
    public static final String JOIN = "join";
    public static final String LABEL = "label";
    public static final String LOCK = "lock";
    public static final String MAX_CONCURRENT_AGENTS = "max-concurrent-agents";
    public static final String MAX_CONCURRENT_COMPONENTS = "max-concurrent-components";
    public static final String MAX_CONCURRENT_PROCESSES = "max-concurrent-processes";
    public static final String MAX_CONCURRENT_TAGS = "max-concurrent-tags";
    public static final String MILLIS = "millis";
    public static final String MULTI_SELECT = "multi-select";
    public static final String NOTIFICATION_TEMPLATE = "notification-template";
    public static final String OF = "of";
    public static final String ON = "on";
    public static final String PATTERN = "pattern";
    public static final String PLUGIN = "plugin";
    public static final String PRECONDITION_SCRIPT = "precondition-script";
    public static final String PROCESS = "process";
    public static final String PROCESS_NAME = "process-name";
    public static final String PROCESS_VERSION = "process-version";
    public static final String PROPERTY = "property";
    public static final String PROPERTY_DEFINITION = "property-definition";
    public static final String RELEASE_LOCK = "release-lock";
    public static final String REMOVE_INVENTORY_STATUS = "remove-inventory-status";
    public static final String REMOVE_UNDESIRED_INCREMENTAL_VERSIONS = "remove-undesired-incremental-versions";
    public static final String REPLACE_WITH_LAST_DEPLOYED = "replace-with-last-deployed";
    public static final String REQUIRED = "required";
    public static final String RESOURCE_PATH = "resource-path";
    public static final String RESTRICT_APPROVAL_TO = "restrict-approval-to";
    public static final String ROLE = "role";
    public static final String ROLLBACK_COMPONENT = "rollback-component";
    public static final String ROLLBACK_MULTIPLE_COMPONENTS = "rollback-multiple-components";
    public static final String ROLLBACK_TYPE = "rollback-type";
    public static final String RUN_AS_DAEMON = "run-as-daemon";
    public static final String RUN_GENERIC_PROCESS = "run-generic-process";
    public static final String RUN_GENERIC_PROCESS_FOR_EACH_AFFECTED_RESOURCE = "run-generic-process-for-each-affected-resource";
    public static final String RUN_ON_FIRST_ONLINE_RESOURCE_ONLY = "run-on-first-online-resource-only";
    public static final String RUN_OPERATIONAL_PROCESS_FOR_MULTIPLE_COMPONENTS = "run-operational-process-for-multiple-components";
    public static final String RUN_PROCESS_FOR_EACH_VERSION = "run-process-for-each-version";
    public static final String SECURE = "secure";
    /**
     * Declaration order has no effect on the list: "select-components-by-tag" is declared after
     * "selected" here but comes before it in getAllKeywords.
     */
    public static final String SELECT = "select";
    public static final String SELECTED = "selected";
    public static final String SELECTED_WITH_PROCESS = "selected-with-process";
    public static final String SELECT_COMPONENTS_BY_TAG = "select-components-by-tag";
    public static final String SELECT_RESOURCES = "select-resources";
    public static final String SELECT_RESOURCES_BY_CHANGED_COMPONENT_LIST = "select-resources-by-changed-component-list";
    public static final String SELECT_RESOURCES_BY_CHANGED_COMPONENT_TAG = "select-resources-by-changed-component-tag";
    public static final String SELECT_RESOURCES_BY_TAG = "select-resources-by-tag";
    public static final String SELECT_VERSIONS = "select-versions";
    public static final String SELECT_VERSIONS_WITHOUT_INVENTORY_STATUS = "select-versions-without-inventory-status";
    public static final String SELECT_VERSIONS_WITH_INVENTORY_STATUS = "select-versions-with-inventory-status";
    public static final String SET_FINAL_PROCESS_STATUS = "set-final-process-status";
    public static final String SHELL = "shell";
    public static final String START = "start";
    public static final String STATUS = "status";
    public static final String STEP = "step";
    public static final String SUCCESS = "success";
    public static final String SWITCH = "switch";
    public static final String TAG = "tag";
    public static final String TEXT = "text";
    public static final String TEXT_AREA = "text-area";
    public static final String TRUE = "true";
    public static final String UNINSTALL_COMPONENT = "uninstall-component";
    public static final String UNINSTALL_MULTIPLE_COMPONENTS = "uninstall-multiple-components";
    public static final String UNLIMITED = "unlimited";
    public static final String USER = "user";
    public static final String USERS = "users";
    public static final String VALUE = "value";
    public static final String WITH = "with";
    public static final String WITH_CHANGED_COMPONENT = "with-changed-component";
    public static final String WORKING_DIRECTORY = "working-directory";
    /**
     * A keyword declared after this one is still collected, since the scan does not depend on
     * where a field sits in the class.
     */
    public static final String XML = "xml";
    // @formatter:on

    private PacKeywords() {
    }

}
