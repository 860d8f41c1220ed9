/*
 * Turns a JSON object, whose keys are step names and whose values carry a "type" and that step's
 * settings, into a StepGraph, then runs analysis processors over the finished graph.
 * buildStepFromJson picks a create method by type. Each create method reads its keys through the
 * getValueFromJson family, resolves tag names to ids through the server where needed, and attaches
 * event actions from the "on" object. Some create methods return the step for the dispatcher to
 * add; others add it to stepGraph themselves. Every step shares one source position, and the child
 * processes of the for-each steps are built by a separate nested builder with its own graph.
 */
package ucd.pacc.upload;

import java.io.Reader;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingFormatArgumentException;
import java.util.Optional;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import ucd.pacc.main.ScriptInjector;
import ucd.pacc.main.ServerDataGetter;
import ucd.pacc.model.AcquireLockStep;
import ucd.pacc.model.ActionGroup;
import ucd.pacc.model.ActionGroupStep;
import ucd.pacc.model.ActionsOnEvent;
import ucd.pacc.model.AddInventoryStatusStep;
import ucd.pacc.model.AddProcessWarningStep;
import ucd.pacc.model.AnyUserTaskApprovalRestriction;
import ucd.pacc.model.AppMultiComponentStep;
import ucd.pacc.model.AppProcessResourceStep;
import ucd.pacc.model.ApplicationManualTaskStep;
import ucd.pacc.model.ApplicationRunComponentProcessStep;
import ucd.pacc.model.ApplyConfigurationStep;
import ucd.pacc.model.CaseMatch;
import ucd.pacc.model.ChangedComponentResourceListSelection;
import ucd.pacc.model.ChangedComponentResourceSelectionMode;
import ucd.pacc.model.ChangedComponentResourceTagSelection;
import ucd.pacc.model.CheckboxPropertyDefinitionOptions;
import ucd.pacc.model.CommentPrompt;
import ucd.pacc.model.CommonPropertyDefinitionOptions;
import ucd.pacc.model.ComponentName;
import ucd.pacc.model.ComponentRunComponentProcessStep;
import ucd.pacc.model.ComponentTagName;
import ucd.pacc.model.Concurrency;
import ucd.pacc.model.DateTimePropertyDefinitionOptions;
import ucd.pacc.model.DeployingUserTaskApprovalRestriction;
import ucd.pacc.model.FinalStatus;
import ucd.pacc.model.ForEachAgentStep;
import ucd.pacc.model.ForEachResourceTagStep;
import ucd.pacc.model.GenericManualTaskStep;
import ucd.pacc.model.GroupName;
import ucd.pacc.model.IdentityBasedTaskApprovalRestriction;
import ucd.pacc.model.InstallComponentStep;
import ucd.pacc.model.InstallMultipleComponentsStep;
import ucd.pacc.model.InventoryStatusName;
import ucd.pacc.model.JoinStep;
import ucd.pacc.model.LockExpression;
import ucd.pacc.model.MultiSelectPropertyDefinitionOptions;
import ucd.pacc.model.MultiValuedPropertyDefinitionOptions;
import ucd.pacc.model.NotificationTemplateName;
import ucd.pacc.model.ParseSourceName;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.PluginCommandName;
import ucd.pacc.model.PluginName;
import ucd.pacc.model.PluginStep;
import ucd.pacc.model.ProcessName;
import ucd.pacc.model.Property;
import ucd.pacc.model.PropertyContainer;
import ucd.pacc.model.PropertyDefinition;
import ucd.pacc.model.PropertyDefinitionOptions;
import ucd.pacc.model.PropertyDefinitionType;
import ucd.pacc.model.PropertyDescription;
import ucd.pacc.model.PropertyExpression;
import ucd.pacc.model.PropertyExpressionPropertyDefinitionOptions;
import ucd.pacc.model.PropertyLabel;
import ucd.pacc.model.PropertyName;
import ucd.pacc.model.PropertyNameOrExpression;
import ucd.pacc.model.PropertyPattern;
import ucd.pacc.model.ReleaseLockStep;
import ucd.pacc.model.RemoveInventoryStatusStep;
import ucd.pacc.model.ResourcePath;
import ucd.pacc.model.ResourceTagName;
import ucd.pacc.model.RoleBasedTaskApprovalRestriction;
import ucd.pacc.model.RoleBasedTaskApprovalType;
import ucd.pacc.model.RoleName;
import ucd.pacc.model.RoleRestriction;
import ucd.pacc.model.RollbackComponentStep;
import ucd.pacc.model.RollbackMultipleComponentsStep;
import ucd.pacc.model.RollbackRemovalType;
import ucd.pacc.model.RunGenericProcessStep;
import ucd.pacc.model.RunOperationalProcessForMultipleComponentsStep;
import ucd.pacc.model.RunProcessForEachVersionStep;
import ucd.pacc.model.SecurePropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyValue;
import ucd.pacc.model.SetFinalProcessStatusStep;
import ucd.pacc.model.StepActionFinish;
import ucd.pacc.model.StepActionStart;
import ucd.pacc.model.StepGraph;
import ucd.pacc.model.StepName;
import ucd.pacc.model.SwitchStep;
import ucd.pacc.model.TaskApprovalRestriction;
import ucd.pacc.model.TextAreaPropertyDefinitionOptions;
import ucd.pacc.model.TextPropertyDefinitionOptions;
import ucd.pacc.model.UninstallComponentStep;
import ucd.pacc.model.UninstallMultipleComponentsStep;
import ucd.pacc.model.UninstallRemovalType;
import ucd.pacc.model.UserName;
import ucd.pacc.model.Warning;
import ucd.pacc.parser.ParseException;
import ucd.pacc.parser.ParseSource;
import ucd.pacc.parser.analysis.CheckMissingActionTargetProcessor;
import ucd.pacc.parser.analysis.CheckNoCyclesProcessor;
import ucd.pacc.parser.analysis.CheckNoOrphansProcessor;
import ucd.pacc.parser.analysis.CheckPropertyDefinitionDefaultsAgainstPatternsProcessor;
import ucd.pacc.parser.analysis.CheckPropertyDefinitionNameUniquenessProcessor;
import ucd.pacc.parser.analysis.CheckPropertyNameUniquenessProcessor;
import ucd.pacc.parser.analysis.CheckStepAnchorUniquenessProcessor;
import ucd.pacc.parser.analysis.CheckStepNameUniquenessProcessor;
import ucd.pacc.parser.analysis.PopulateStepByAnchorMapProcessor;
import ucd.pacc.parser.analysis.PopulateStepByNameMapProcessor;
import ucd.pacc.util.ErrorHandler;
import ucd.pacc.util.Util;

/**
 * Each instance holds one graph under construction, and every create method writes into stepGraph.
 * Reusing an instance therefore adds to the same graph, which is why child processes get a new
 * instance of their own.
 */
public class StepGraphBuilder {

    /**
     * Key of the array of choice objects that buildSelectPropertyDefinition reads for select and
     * multi-select property definitions.
     */
    public static final String VALUES = "values";
    /**
     * A post-processing property with this name, whose string value starts with SCRIPT_FILE, is
     * replaced by script text obtained through ScriptInjector; see getValueAsString.
     */
    public static final String BODY = "body";
    /**
     * Tested with startsWith, so any body value beginning with these ten characters takes the
     * script-file path, whatever follows them.
     */
    public static final String SCRIPT_FILE = "scriptFile";

    /**
     * Evaluates to 11: the ten characters of SCRIPT_FILE plus one. That is the index just past the
     * prefix and one further character.
     */
    public static final int FILENAME_BEGIN_INDEX = SCRIPT_FILE.length() + 1;
    /**
     * Graph being filled. Each constructor makes a fresh one, and finish actions built here point
     * at this graph's own finish step.
     */
    StepGraph stepGraph;
    /**
     * Top-level input, in which each key is a step name mapped to that step's JSON object. The
     * public no-argument constructor leaves it null.
     */
    JSONObject userJson;
    ParseSourceName name;
    ParseSourcePosition sourcePosition;

    /**
     * Used for child processes: the given object is taken directly as the step map, with no text
     * to read or parse.
     */
    private StepGraphBuilder(JSONObject userJson) {
        this.userJson = userJson;
        stepGraph = new StepGraph();

        name = new ParseSourceName("TEXT");
        sourcePosition = new ParseSourcePosition(name, 1, 1);
    }

    /*
     * Builds a StepGraph directly from a ParseSource object
     */
    StepGraphBuilder(ParseSource source) {
        // Reads the whole source one character at a time into a buffer, then parses the text as a
        // single JSON object. Any read or parse failure becomes a RuntimeException whose message
        // names the source.
        Reader reader = source.getReader();
        StringBuilder sb = new StringBuilder();

        name = new ParseSourceName("TEXT");
        sourcePosition = new ParseSourcePosition(name, 1, 1);

        try {
            int i;

            while ((i = reader.read()) != -1) {
                sb.append((char)i);
            }
            userJson = new JSONObject(sb.toString());

            stepGraph = new StepGraph();
        }
        catch (Exception e) {
            throw new RuntimeException("Unable to get JSONObject from source " + source.getName());
        }
    }

    /**
     * Leaves userJson null. An instance made here can use the public create methods, which take
     * their JSON as an argument, but buildStepGraphFromUserJsonFormat needs userJson.
     */
    public StepGraphBuilder() {
        name = new ParseSourceName("TEXT");
        sourcePosition = new ParseSourcePosition(name, 1, 1);
        stepGraph = new StepGraph();
    }

    /*
     * Builds and returns a StepGraph from the data provided by the user in JSON format
     */
    public StepGraph buildStepGraphFromUserJsonFormat() throws ParseException {

        // Visits every top-level key once, in the order the JSON object returns them. Actions only
        // record target step names, and the checks in validations run after all steps are built,
        // so a step may name a target defined later in the input.
        Iterator<String> keys = userJson.keys();

        while (keys.hasNext()) {
            String stepName = keys.next();

            // Each value must be a JSON object, because getStepDataFor casts it. A string or array
            // value fails with ClassCastException.
            JSONObject stepJson = getStepDataFor(stepName);

            buildStepFromJson(stepName, stepJson);
        }
        // A ParseException from any processor leaves this method, and the graph is not returned.
        validations();

        return stepGraph;
    }

    /**
     * The checks are separate ifs rather than an else chain, but the literals differ even ignoring
     * case, so at most one matches. Only "plugin" must match exactly; all others ignore case, so
     * "Switch" and "SWITCH" both build a switch step. A type that matches none of the checks adds
     * no step and raises nothing.
     */
    private void buildStepFromJson(String stepName, JSONObject stepJson) {

        // Read as a required value. A step without "type" throws a RuntimeException from
        // getValueFromJson, and a non-string type fails the cast.
        String type = (String) getValueFromJson("type", stepJson);

        if (type.equals("plugin")) {
            stepGraph.addStep(createPluginStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("start")) {
            // The start entry creates no step of its own. Its targets become actions on the
            // graph's built-in start step, and it needs no "on" object.
            createStartStep(stepJson);
        }

        if (type.equalsIgnoreCase("application-run-component-process")) {
            stepGraph.addStep(createApplicationRunComponentStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("component-run-component-process")) {
            stepGraph.addStep(createComponentRunComponentProcessStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("run-generic-process")) {
            stepGraph.addStep(createGenericProcessStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("acquire-lock")) {
            stepGraph.addStep(createAcquireLockStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("release-lock")) {
            stepGraph.addStep(createReleaseLockStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("switch")) {
            stepGraph.addStep(createSwitchStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("join")) {
            stepGraph.addStep(createJoinStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("add-inventory-status")) {
            stepGraph.addStep(createAddInventoryStatusStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("add-process-warning")) {
            stepGraph.addStep(createAddProcessWarningStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("remove-inventory-status")) {
            stepGraph.addStep(createRemoveInventoryStatusStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("application-manual-task")) {
            stepGraph.addStep(createApplicationManualTaskStep(stepName, stepJson));
        }

        if (type.equalsIgnoreCase("run-operational-process-for-multiple-components")) {
            // From this check down, each create method adds its step to stepGraph itself and
            // returns nothing. The calls above instead hand their result to addStep here.
            createRunOperationalProcessForMultipleComponentsStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("rollback-multiple-components")) {
            createRollbackMultipleComponentsStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("rollback-component")) {
            createRollbackComponentStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("uninstall-component")) {
            createUninstallComponentStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("uninstall-multiple-components")) {
            createUninstallMultipleComponentsStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("install-component")) {
            createInstallComponentStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("install-multiple-components")) {
            createInstallMultipleComponentsStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("run-process-for-each-version")) {
            createRunProcessForEachVersion(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("for-each-agent")) {
            createForEachAgentStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("apply-configuration")) {
            createApplyConfigurationStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("for-each-resource-tag")) {
            createForEachResourceTagStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("set-final-process-status")) {
            createSetFinalProcessStatusStep(stepName, stepJson);
        }

        if (type.equalsIgnoreCase("generic-manual-task")) {
            createGenericManualTaskStep(stepName, stepJson);
        }

    }

    /**
     * Reads the required "process" and "component", then the optional resource selection by
     * changed component and by resource tag, the required "on" actions, the optional properties,
     * and the fail-fast, child-warning and concurrency settings. It is public and returns the
     * step, so a builder made with the no-argument constructor can build one alone.
     */
    public ApplicationRunComponentProcessStep createApplicationRunComponentStep(String stepName, JSONObject stepJson) {

        // Both reads go through getMandatoryValueFromJson, so a missing key raises
        // MissingStepDataException naming that key.
        final ProcessName processName = new ProcessName((String) getMandatoryValueFromJson("process", stepJson));
        final ComponentName componentName = new ComponentName((String) getMandatoryValueFromJson("component", stepJson));

        ApplicationRunComponentProcessStep step = new ApplicationRunComponentProcessStep(
                sourcePosition,
                new StepName(stepName),
                componentName,
                processName);

        // Sets byChangedComponent only when the key is present; otherwise the step keeps the value
        // its constructor gave.
        processByChangedComponent(stepJson, step);

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            // A value exactly 36 characters long is used as the tag id as given. Any other length
            // is treated as a tag name and resolved through the server. The error text in
            // createRunOperationalProcessForMultipleComponentsStep gives the tag format as a uuid,
            // whose text form has 36 characters. A tag name that happens to be 36 characters long
            // is never looked up.
            if (byResourceTagOptional.get().toString().length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName((String) byResourceTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", byResourceTagOptional.get().toString());
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        addActionGroup(stepJson, step);

        addProperties(stepJson, step);

        setMiscellaneousSettingsForAppProcess(stepJson, step);

        return step;
    }

    /**
     * Expects an object shaped as {"components": [names], "select-resources": "all" or
     * "with-changed-component"}, with the mode matched ignoring case. An empty components array
     * throws MissingFormatArgumentException, and any other mode throws IllegalArgumentException;
     * both happen before any component is added. Example: {"components": ["web","db"],
     * "select-resources": "ALL"} gives ALL mode with web, then db.
     */
    private void processByChangedComponent(JSONObject stepJson, ApplicationRunComponentProcessStep step) {
        Optional<Object> changedByComponent = getOptionalValueFromJson("select-resources-by-changed-component-list", stepJson);
       if(changedByComponent.isPresent()) {
           JSONArray componentList = (JSONArray) getMandatoryValueFromJson("components", (JSONObject) changedByComponent.get());
           if (componentList.length() < 1) {
               throw new MissingFormatArgumentException("Should have at least one component when selecting 'select-resources-by-changed-component-list'.");
           }
           String selectResources = (String) getMandatoryValueFromJson("select-resources", (JSONObject) changedByComponent.get());
           if (!selectResources.equalsIgnoreCase("all") && !selectResources.equalsIgnoreCase("with-changed-component")) {
              throw new IllegalArgumentException("Accepted values for select-resources are all and with-changed-component");
           } else {
               ChangedComponentResourceListSelection componentResourceListSelection;
               if (selectResources.equalsIgnoreCase("all")) {
                   componentResourceListSelection = new ChangedComponentResourceListSelection(ChangedComponentResourceSelectionMode.ALL);
               } else {
                   componentResourceListSelection = new ChangedComponentResourceListSelection(ChangedComponentResourceSelectionMode.WITH_CHANGED_COMPONENT);
               }
               for(int i = 0; i < componentList.length(); ++i) {
                   componentResourceListSelection.addComponent(new ComponentName((String) this.getValueFromJsonArray(i, componentList)));
               }
               step.setByChangedComponent(Optional.of(componentResourceListSelection));
           }
       }
    }

    /**
     * The "status" value is upper-cased before the lookup, so any casing of a keyword reaches
     * FinalStatus.getForJsonKeyword in upper case. "on" is read with getValueFromJson, so a
     * missing key throws a RuntimeException wrapping the JSONException rather than
     * MissingStepDataException.
     */
    private void createSetFinalProcessStatusStep(String stepName, JSONObject stepJson) {

        String status = (String) getValueFromJson("status", stepJson);

        SetFinalProcessStatusStep step = new SetFinalProcessStatusStep(
                sourcePosition,
                new StepName(stepName),
                FinalStatus.getForJsonKeyword(status.toUpperCase()));

        step.setActionGroup(getActionGroupFromJson((JSONObject) getValueFromJson("on", stepJson)));

        stepGraph.addStep(step);

    }

    /**
     * Builds the body from "child-process" with a nested builder, so the body is validated on its
     * own before this step is added. Each entry of the required "tag" array follows the same
     * 36-character rule as select-resources-by-tag and then passes through Util.escape. Every
     * entry that needs a name lookup makes its own server request.
     */
    private void createForEachResourceTagStep(String stepName, JSONObject stepJson) {

        ForEachResourceTagStep step = new ForEachResourceTagStep(sourcePosition, new StepName(stepName));

        StepGraph childProcess = getStepGraphForChildProcess((JSONObject) getValueFromJson("child-process", stepJson));

        step.setGraph(childProcess);

        // max-concurrent-tags is optional; getConcurrency supplies -1 when it is absent.
        step.setMaxConcurrentTags(getMaxConcurrentTags(stepJson));

        JSONArray tags = (JSONArray) getValueFromJson("tag", stepJson);

        for(int i = 0; i < tags.length(); i++) {
            String tag = (String) getValueFromJsonArray(i, tags);
            if (tag.length() == 36) {
                step.addTag(new ResourceTagName(Util.escape((String) getValueFromJsonArray(i, tags))));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", tag);
                step.addTag(new ResourceTagName(Util.escape(tagId)));
            }
        }

        // Required here, like the other "on" reads that go through getMandatoryValueFromJson.
        step.setActionGroup(getActionGroupFromJson((JSONObject) getMandatoryValueFromJson("on", stepJson)));

        stepGraph.addStep(step);

    }



    /**
     * Needs "component" and "process", both read with getValueFromJson, and takes no tag selection
     * of any kind. It then applies the shared fail-fast, child-warning and concurrency settings,
     * the "on" actions and the optional properties.
     */
    private void createApplyConfigurationStep(String stepName, JSONObject stepJson) {

        String componentName = (String) getValueFromJson("component", stepJson);
        String processName = (String) getValueFromJson("process", stepJson);

        ApplyConfigurationStep step = new ApplyConfigurationStep(
                sourcePosition,
                new StepName(stepName),
                new ComponentName(componentName),
                new ProcessName(processName));

        setMiscellaneousSettingsForAppProcess(stepJson, step);

        addActionGroup(stepJson, step);

        addProperties(stepJson, step);

        stepGraph.addStep(step);

    }

    /**
     * Same shape as createForEachResourceTagStep: a nested child graph, a required "tag" array
     * resolved entry by entry and escaped, and a required "on" object. Its concurrency key is
     * max-concurrent-agents instead.
     */
    private void createForEachAgentStep(String stepName, JSONObject stepJson) {

        ForEachAgentStep step = new ForEachAgentStep(sourcePosition, new StepName(stepName));

        StepGraph childProcess = getStepGraphForChildProcess((JSONObject) getValueFromJson("child-process", stepJson));

        step.setGraph(childProcess);

        step.setMaxConcurrentAgents(getMaxConcurrentAgents(stepJson));


        JSONArray tags = (JSONArray) getValueFromJson("tag", stepJson);
        for(int i = 0; i < tags.length(); i++) {
            String tag = (String) getValueFromJsonArray(i, tags);
            if (tag.length() == 36) {
                step.addTag(new ResourceTagName(Util.escape((String) getValueFromJsonArray(i, tags))));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", tag);
                step.addTag(new ResourceTagName(Util.escape(tagId)));
            }
        }

        addActionGroup(stepJson, step);

        stepGraph.addStep(step);

    }

    /**
     * A new builder over the given object gives the child its own StepGraph, with its own start
     * and finish steps and its own validations. A ParseException from those checks is rethrown as
     * a RuntimeException with a fixed message; other runtime failures pass through unchanged.
     */
    private StepGraph getStepGraphForChildProcess(JSONObject jsonProcess) {

        try
        {
            StepGraphBuilder builder = new StepGraphBuilder(jsonProcess);
            return builder.buildStepGraphFromUserJsonFormat();
        }
        catch (ParseException e)
        {
            throw new RuntimeException("Error building child Process in For-each step");
        }

    }

    private void createRunProcessForEachVersion(String stepName, JSONObject stepJson) {

        String componentName = (String)getValueFromJson("component", stepJson);
        String processName = (String)getValueFromJson("process", stepJson);

        RunProcessForEachVersionStep step = new RunProcessForEachVersionStep(sourcePosition, new StepName(stepName),
                new ComponentName(componentName), new ProcessName(processName));

        setMiscellaneousSettingsForAppProcess(stepJson, step);

        // Required, and it must be a JSON boolean: a string such as "true" fails the Boolean cast,
        // and a missing key throws from getValueFromJson.
        boolean runOnFirstOnlineResource = (Boolean)getValueFromJson("run-on-first-online-resource-only", stepJson);
        step.setRunOnFirstOnlineResourceOnly(runOnFirstOnlineResource);

        addActionGroup(stepJson, step);

        addProperties(stepJson, step);

        stepGraph.addStep(step);

    }

    /**
     * Both tag selectors are optional here, unlike the uninstall and rollback multi-component
     * steps, where select-components-by-tag is required. setMiscellaneousSettingsForAppMultiComp
     * makes max-concurrent-components required.
     */
    private void createInstallMultipleComponentsStep(String stepName, JSONObject stepJson) {

        final ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));
        // Required: this names the inventory status that the selected versions must not carry.
        String invStatus = (String) getValueFromJson("select-versions-without-inventory-status", stepJson);
        final InventoryStatusName inventoryStatusName = new InventoryStatusName(invStatus);

        InstallMultipleComponentsStep step =
                new InstallMultipleComponentsStep(sourcePosition, new StepName(stepName), processName, inventoryStatusName);

        setMiscellaneousSettingsForAppMultiComp(stepJson, step);

        Optional<Object> byComponentTagOptional = getOptionalValueFromJson("select-components-by-tag", stepJson);
        if(byComponentTagOptional.isPresent()) {
            if (byComponentTagOptional.get().toString().length() == 36) {
                step.setByComponentTag(Optional.of(new ComponentTagName((String) byComponentTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Component", byComponentTagOptional.get().toString());
                step.setByComponentTag(Optional.of(new ComponentTagName(tagId)));
            }
        } else {
            step.setByComponentTag(Optional.empty());
        }

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            if (byResourceTagOptional.get().toString().length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName((String) byResourceTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", byResourceTagOptional.get().toString());
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        addActionGroup(stepJson, step);

        stepGraph.addStep(step);

    }

    /**
     * Reads the component, the process and the inventory status to exclude, then the optional
     * resource tag. It takes only max-concurrent-processes, through
     * setMiscellaneousSettingsForAppProcess, and no component concurrency.
     */
    private void createInstallComponentStep(String stepName, JSONObject stepJson) {

        final ComponentName componentName = new ComponentName((String)getValueFromJson("component", stepJson));
        final ProcessName processName = new ProcessName((String)getValueFromJson("process", stepJson));
        String invStatus = (String)getValueFromJson("select-versions-without-inventory-status", stepJson);
        final InventoryStatusName inventoryStatusName = new InventoryStatusName(invStatus);

        InstallComponentStep step =
                new InstallComponentStep(sourcePosition, new StepName(stepName), componentName, processName, inventoryStatusName);

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            if (byResourceTagOptional.get().toString().length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName((String) byResourceTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", byResourceTagOptional.get().toString());
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        setMiscellaneousSettingsForAppProcess(stepJson, step);

        addActionGroup(stepJson, step);

        addProperties(stepJson, step);

        stepGraph.addStep(step);



    }

    /**
     * select-versions is mapped by getUninstallVersionType before the keyword lookup, and versions
     * are chosen by an inventory status they carry.
     */
    private void createUninstallMultipleComponentsStep(String stepName, JSONObject stepJson) {

        final ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));
        // Upper-cased below, so "selected" reaches UninstallRemovalType.getForJsonKeyword as
        // "SELECTED".
        String uninstallVersionsType = getUninstallVersionType(stepJson);
        final UninstallRemovalType uninstallRemovalType =
                UninstallRemovalType.getForJsonKeyword(uninstallVersionsType.toUpperCase());
        String invStatus = (String) getValueFromJson("select-versions-with-inventory-status", stepJson);
        final InventoryStatusName inventoryStatusName = new InventoryStatusName(invStatus);

        UninstallMultipleComponentsStep step =
                new UninstallMultipleComponentsStep(sourcePosition, new StepName(stepName), processName, uninstallRemovalType,
                        inventoryStatusName);

        // The component tag is required: a missing key throws from getValueFromJson, so this step
        // never leaves its component tag empty.
        String componentsByTag = (String)getValueFromJson("select-components-by-tag", stepJson);
        if(componentsByTag.length() == 36) {
            step.setByComponentTag(Optional.of(new ComponentTagName(componentsByTag)));
        } else {
            String tagId = getTagId("/cli/tags?objectType=Component", componentsByTag);
            step.setByComponentTag(Optional.of(new ComponentTagName(tagId)));
        }

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            if (byResourceTagOptional.get().toString().length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName((String) byResourceTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", byResourceTagOptional.get().toString());
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        setMiscellaneousSettingsForAppMultiComp(stepJson, step);

        addActionGroup(stepJson, step);

        stepGraph.addStep(step);

    }

    /**
     * Same shape as the multi-component form, but for one named component. Its "on" and
     * "properties" are read inline rather than through addActionGroup and addProperties; the calls
     * and their effect are the same.
     */
    private void createUninstallComponentStep(String stepName, JSONObject stepJson) {

        final ComponentName componentName = new ComponentName((String) getValueFromJson("component", stepJson));
        final ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));
        String uninstallVersionsType = getUninstallVersionType(stepJson);
        final UninstallRemovalType uninstallRemovalType =
                UninstallRemovalType.getForJsonKeyword(uninstallVersionsType.toUpperCase());
        String invStatus = (String) getValueFromJson("select-versions-with-inventory-status", stepJson);
        final InventoryStatusName inventoryStatusName = new InventoryStatusName(invStatus);

        UninstallComponentStep step =
                new UninstallComponentStep(sourcePosition, new StepName(stepName), componentName, processName,
                        uninstallRemovalType, inventoryStatusName);

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            if (byResourceTagOptional.get().toString().length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName((String) byResourceTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", byResourceTagOptional.get().toString());
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        setMiscellaneousSettingsForAppProcess(stepJson, step);

        // Missing "on" raises MissingStepDataException, and each of its keys must be a known event
        // name; see getActionGroupFromJson.
        step.setActionGroup(getActionGroupFromJson((JSONObject) getMandatoryValueFromJson("on", stepJson)));

        Optional<Object> optionalProperties = getOptionalValueFromJson("properties", stepJson);
        optionalProperties.ifPresent(o -> addPropertiesToStep(step, (JSONObject) o));

        stepGraph.addStep(step);

    }

    /**
     * rollback-type is mapped by getRollbackTypeString before the RollbackRemovalType lookup.
     * Versions are chosen by the inventory status named in select-versions-with-inventory-status.
     */
    private void createRollbackComponentStep(String stepName, JSONObject stepJson) {

        final ComponentName componentName = new ComponentName((String) getValueFromJson("component", stepJson));
        final String rollbackTypeString = getRollbackTypeString(stepJson);
        final ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));
        final RollbackRemovalType rollbackType =
                RollbackRemovalType.getForJsonKeyword(rollbackTypeString.toUpperCase());
        String invStatus = (String) getValueFromJson("select-versions-with-inventory-status", stepJson);
        final InventoryStatusName inventoryStatusName = new InventoryStatusName(invStatus);

        RollbackComponentStep step = new RollbackComponentStep(sourcePosition, new StepName(stepName),
                componentName, processName, rollbackType, inventoryStatusName);

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            if (byResourceTagOptional.get().toString().length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName((String) byResourceTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", byResourceTagOptional.get().toString());
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        setMiscellaneousSettingsForAppProcess(stepJson, step);

        step.setActionGroup(getActionGroupFromJson((JSONObject) getMandatoryValueFromJson("on", stepJson)));

        Optional<Object> optionalProperties = getOptionalValueFromJson("properties", stepJson);
        optionalProperties.ifPresent(o -> addPropertiesToStep(step, (JSONObject) o));


        stepGraph.addStep(step);

    }

    /**
     * As in the uninstall multi-component form, the component tag is required while the resource
     * tag stays optional.
     */
    private void createRollbackMultipleComponentsStep(String stepName, JSONObject stepJson) {

        final ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));
        final String rollbackTypeString = getRollbackTypeString(stepJson);
        final RollbackRemovalType rollbackType =
                RollbackRemovalType.getForJsonKeyword(rollbackTypeString.toUpperCase());
        String invStatus =(String) getValueFromJson("select-versions-with-inventory-status", stepJson);
        final InventoryStatusName inventoryStatusName = new InventoryStatusName(invStatus);

        RollbackMultipleComponentsStep step = new RollbackMultipleComponentsStep(sourcePosition, new StepName(stepName),
                processName, rollbackType, inventoryStatusName);

        String componentsByTag = (String)getValueFromJson("select-components-by-tag", stepJson);
        // Exactly 36 characters are taken as an id; any other length, including an empty string,
        // is sent to getTagId as a name.
        if(componentsByTag.length() == 36) {
            step.setByComponentTag(Optional.of(new ComponentTagName(componentsByTag)));
        } else {
            String tagId = getTagId("/cli/tags?objectType=Component", componentsByTag);
            step.setByComponentTag(Optional.of(new ComponentTagName(tagId)));
        }

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            if (byResourceTagOptional.get().toString().length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName((String) byResourceTagOptional.get())));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", byResourceTagOptional.get().toString());
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        setMiscellaneousSettingsForAppMultiComp(stepJson, step);

        JSONObject stepTerminationEvents = (JSONObject) getMandatoryValueFromJson("on", stepJson);
        step.setActionGroup(getActionGroupFromJson(stepTerminationEvents));

        stepGraph.addStep(step);

    }

    /**
     * Builds a step that runs one process across components chosen by tag. It offers an optional
     * resource tag, an optional changed-component tag selection and a required
     * run-on-first-online-resource-only flag.
     */
    private void createRunOperationalProcessForMultipleComponentsStep(String stepName, JSONObject stepJson) {

        final ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));

        RunOperationalProcessForMultipleComponentsStep step =
                new RunOperationalProcessForMultipleComponentsStep(sourcePosition, new StepName(stepName), processName);

        String componentsByTag = (String)getValueFromJson("select-components-by-tag", stepJson);
        // A missing key already throws inside getValueFromJson, so this branch handles the empty
        // string. That value would otherwise skip the 36-character test and go to getTagId as a
        // name.
        if(componentsByTag == null || componentsByTag.isEmpty()) {
            ErrorHandler.printErrorAndExit("Component tag is a mandatory field when working with " +
                    "'Multi component steps'\n, the format is \"select-components-by-tag\":\"uuid\"");
        }
        if(componentsByTag.length() == 36) {
            step.setByComponentTag(Optional.of(new ComponentTagName(componentsByTag)));
        } else {
            String tagId = getTagId("/cli/tags?objectType=Component", componentsByTag);
            step.setByComponentTag(Optional.of(new ComponentTagName(tagId)));
        }

        Optional<Object> byResourceTagOptional = getOptionalValueFromJson("select-resources-by-tag", stepJson);
        if(byResourceTagOptional.isPresent()) {
            // Cast to String before the length test, so a non-string value throws here.
            final String resourcesByTag = (String)byResourceTagOptional.get();
            if(resourcesByTag.length() == 36) {
                step.setByResourceTag(Optional.of(new ResourceTagName(resourcesByTag)));
            } else {
                String tagId = getTagId("/cli/tags?objectType=Resource", resourcesByTag);
                step.setByResourceTag(Optional.of(new ResourceTagName(tagId)));
            }
        } else {
            step.setByResourceTag(Optional.empty());
        }

        // Only "all", compared ignoring case, selects ALL; every other value selects
        // WITH_CHANGED_COMPONENT. In that mode a nested select-components-by-tag resolves with the
        // usual rule and replaces the component tag already set on the step.
        Optional<Object> componentResourceTagSelectionOptional = getOptionalValueFromJson("select-resources-by-changed-component-tag", stepJson);
        if(componentResourceTagSelectionOptional.isPresent()) {
            // Reads the same key again through getValueFromJson; it returns the object the
            // optional lookup just found.
            final JSONObject changedComponentTagJson = (JSONObject) getValueFromJson("select-resources-by-changed-component-tag", stepJson);
            final String selectResources = (String)getValueFromJson("select-resources", changedComponentTagJson);
            ChangedComponentResourceTagSelection componentResourceTagSelection;
            if(selectResources.equalsIgnoreCase("all")) {
                componentResourceTagSelection = new ChangedComponentResourceTagSelection(ChangedComponentResourceSelectionMode.ALL);
            } else {
                componentResourceTagSelection =
                        new ChangedComponentResourceTagSelection(ChangedComponentResourceSelectionMode.WITH_CHANGED_COMPONENT);
                Optional<Object> componentTagOptional = getOptionalValueFromJson("select-components-by-tag", changedComponentTagJson);
                componentTagOptional.ifPresent(o -> {
                    if (o.toString().length() == 36) {
                        step.setByComponentTag(Optional.of(new ComponentTagName((String) o)));
                    } else {
                        String tagId = getTagId("/cli/tags?objectType=Component", o.toString());
                        step.setByComponentTag(Optional.of(new ComponentTagName(tagId)));
                    }
                });
            }
            step.setByChangedComponent(Optional.of(componentResourceTagSelection));
        }

        // Required JSON boolean, as in createRunProcessForEachVersion.
        boolean runOnFirstOnlineResource = (Boolean)getValueFromJson("run-on-first-online-resource-only", stepJson);
        step.setRunOnFirstOnlineResourceOnly(runOnFirstOnlineResource);

        setMiscellaneousSettingsForAppMultiComp(stepJson, step);

        JSONObject stepTerminationEvents = (JSONObject) getMandatoryValueFromJson("on", stepJson);
        step.setActionGroup(getActionGroupFromJson(stepTerminationEvents));

        stepGraph.addStep(step);

    }

    /**
     * Approval comes from getApprovalRestriction, which reads the camelCase keys deployingUserOnly
     * and roleRestrictionData. notification-template is required and always set, property
     * definitions are optional and added in array order, and the step is returned for the
     * dispatcher to add.
     */
    protected ApplicationManualTaskStep createApplicationManualTaskStep(String stepName, JSONObject stepJson) {
        ApplicationManualTaskStep step = new ApplicationManualTaskStep(sourcePosition, new StepName(stepName));

        TaskApprovalRestriction approvalRestriction = getApprovalRestriction(stepJson);
        step.setApprovalRestriction(approvalRestriction);

        NotificationTemplateName templateName =
                new NotificationTemplateName((String) getValueFromJson("notification-template", stepJson));
        step.setNotificationTemplate(Optional.of(templateName));

        ActionGroup stepActionGroup = getActionGroupFromJson((JSONObject) getMandatoryValueFromJson("on", stepJson));

        step.setActionGroup(stepActionGroup);

        getPropertyDefinitionFromStepJson(stepJson).ifPresent(list -> list.forEach(step::addPropertyDefinition));

        return step;
    }

    //Generic version of above and just want different restriction method
    private void createGenericManualTaskStep(String stepName, JSONObject stepJson) {
        // Approval comes from getApprovalRestrictionForGenericProcess and its hyphenated keys. It
        // also reads comment-required, false when absent and a JSON boolean when present, and an
        // optional comment prompt string. It adds itself to the graph.
        GenericManualTaskStep step = new GenericManualTaskStep(sourcePosition, new StepName(stepName));
        TaskApprovalRestriction approvalRestriction = getApprovalRestrictionForGenericProcess(stepJson);
        step.setApprovalRestriction(approvalRestriction);

        NotificationTemplateName templateName =
                new NotificationTemplateName((String) getValueFromJson("notification-template", stepJson));
        step.setNotificationTemplate(Optional.of(templateName));
        step.setCommentRequired(getOptionalValueFromJson("comment-required", stepJson).map(o -> (boolean) o).orElse(false));
        step.setCommentPrompt(getOptionalValueFromJson("comment-prompt", stepJson).map(o -> new CommentPrompt((String) o)));

        ActionGroup stepActionGroup = getActionGroupFromJson((JSONObject) getMandatoryValueFromJson("on", stepJson));

        step.setActionGroup(stepActionGroup);
        getPropertyDefinitionFromStepJson(stepJson).ifPresent(list -> list.forEach(step::addPropertyDefinition));

        stepGraph.addStep(step);
    }

    /**
     * restrict-approval-to is required. A deploying-user key inside it is tested only for
     * presence, so even a value of false gives a deploying-user restriction. Otherwise an
     * identities object may hold users and groups, each an optional array of strings, added in
     * array order.
     */
    private TaskApprovalRestriction getApprovalRestrictionForGenericProcess(JSONObject stepJson) {
        IdentityBasedTaskApprovalRestriction identityRestriction = null;
        Optional<Object> restriction = getOptionalValueFromJson("restrict-approval-to", stepJson);
        if (!restriction.isPresent()) {
            throw new RuntimeException("Missing Restriction data for Generic Step");
        } else {

            JSONObject restrictionData = (JSONObject) restriction.get();
            //we have 'deploying-user' or 'identities'
            Optional<Object> deployingUserOptional = getOptionalValueFromJson("deploying-user", restrictionData);
            if (deployingUserOptional.isPresent()) {
                return new DeployingUserTaskApprovalRestriction();
            } else {
                if (getOptionalValueFromJson("identities", restrictionData).isPresent()) {
                    JSONObject identities = (JSONObject) getOptionalValueFromJson("identities", restrictionData).get();

                    identityRestriction = new IdentityBasedTaskApprovalRestriction();
                    Optional<Object> users = getOptionalValueFromJson("users", identities);
                    if (users.isPresent()) {
                        JSONArray usersArray = (JSONArray) users.get();
                        for (int i = 0; i < usersArray.length(); i++) {
                            identityRestriction.addUser(new UserName((String) getValueFromJsonArray(i, usersArray)));
                        }
                    }
                    Optional<Object> groups = getOptionalValueFromJson("groups", identities);
                    if (groups.isPresent()) {
                        JSONArray groupArray = (JSONArray) groups.get();
                        for (int i = 0; i < groupArray.length(); i++) {
                            identityRestriction.addGroup(new GroupName((String) getValueFromJsonArray(i, groupArray)));
                        }
                    }
                }
            }
            return identityRestriction;
        }
    }


    /**
     * Returns empty when property-definition is absent, but a present empty array gives a present
     * empty list. Each element must be a JSON object, and each is built by buildPropertyDefinition
     * in array order.
     */
    private Optional<ArrayList<PropertyDefinition>> getPropertyDefinitionFromStepJson(JSONObject stepJson) {
        Optional<Object> propertyDefinitionOptional = getOptionalValueFromJson("property-definition", stepJson);
        if(propertyDefinitionOptional.isPresent()) {
            ArrayList<PropertyDefinition> propertyDefinitions = new ArrayList<>();

            JSONArray propertyDefinitionArray = (JSONArray) propertyDefinitionOptional.get();

            for (int i = 0; i < propertyDefinitionArray.length(); i++) {
                JSONObject propDef = (JSONObject)getValueFromJsonArray(i, propertyDefinitionArray);
                PropertyDefinition propertyDefinition = buildPropertyDefinition(propDef);
                propertyDefinitions.add(propertyDefinition);
            }
            return Optional.of(propertyDefinitions);
        }
        return Optional.empty();
    }

    /**
     * property-type is lower-cased before PropertyDefinitionType.getForPacKeyword, so the
     * keyword's case does not matter. Text, text area and secure take a string default as a
     * property expression; select types read VALUES; checkbox takes a boolean; date-time takes a
     * formatted string. Common options are then set on whichever options object was made, and
     * property-name is required.
     */
    protected PropertyDefinition buildPropertyDefinition(JSONObject propDef) {
        final String propType = (String) getMandatoryValueFromJson("property-type", propDef);
        final PropertyDefinitionType propDefinitionType = PropertyDefinitionType.getForPacKeyword(propType.toLowerCase());

        final String propName = (String) getMandatoryValueFromJson("property-name", propDef);

        PropertyDefinitionOptions propertyDefinitionOptions = null;

        switch (propDefinitionType) {
            case TEXT:
                propertyDefinitionOptions = new TextPropertyDefinitionOptions();
                setPropertyDefaultValue(propDef, (TextPropertyDefinitionOptions) propertyDefinitionOptions);
                break;
            case TEXT_AREA:
                propertyDefinitionOptions = new TextAreaPropertyDefinitionOptions();
                setPropertyDefaultValue(propDef, (TextAreaPropertyDefinitionOptions) propertyDefinitionOptions);
                break;
            case SECURE:
                propertyDefinitionOptions = new SecurePropertyDefinitionOptions();
                setPropertyDefaultValue(propDef, (PropertyExpressionPropertyDefinitionOptions) propertyDefinitionOptions);
                break;
            case SELECT:
                propertyDefinitionOptions = new SelectPropertyDefinitionOptions();
                buildSelectPropertyDefinition((MultiValuedPropertyDefinitionOptions) propertyDefinitionOptions, propDef);
                break;

            case MULTI_SELECT:
                propertyDefinitionOptions = new MultiSelectPropertyDefinitionOptions();
                buildSelectPropertyDefinition((MultiValuedPropertyDefinitionOptions) propertyDefinitionOptions, propDef);
                break;

            case CHECKBOX:
                propertyDefinitionOptions = new CheckboxPropertyDefinitionOptions();
                Optional<Object> defaultValue = getOptionalValueFromJson("default", propDef);
                if(defaultValue.isPresent()) {
                    ((CheckboxPropertyDefinitionOptions) propertyDefinitionOptions).setDefaultValue((boolean)defaultValue.get());
                }
                break;

            case DATE_TIME:
                propertyDefinitionOptions = new DateTimePropertyDefinitionOptions();
                Optional<Object> dateTimeDefault = getOptionalValueFromJson("default", propDef);
                if(dateTimeDefault.isPresent()) {
                    Instant instant = getInstantFromDateTimeString((String)dateTimeDefault.get());
                    ((DateTimePropertyDefinitionOptions) propertyDefinitionOptions).setDefaultValue(Optional.of(instant));
                }
                break;

            // Reached for a type that has no case above; the message repeats the raw value as
            // written in the input.
            default:
                throw new UnsupportedOperationException("Unsupported property definition "
                        + getValueFromJson("property-type", propDef));

        }

        propertyDefinitionOptions.setCommonOptions(getCommonPropertyDefinitions(propDef));

        final PropertyDefinition propertyDefinition = new PropertyDefinition(propDefinitionType, new PropertyName(propName));

        propertyDefinition.setOptions(Optional.of(propertyDefinitionOptions));

        return propertyDefinition;

    }

    /**
     * Parses a two-digit day, a two-digit month, a four-digit year and a 24-hour hour and minute,
     * separated as the pattern shows, with no seconds. It interprets them in the JVM's default
     * time zone, so the same text maps to different instants on machines with different zone
     * settings. A parse failure becomes IllegalArgumentException quoting the input.
     */
    protected Instant getInstantFromDateTimeString(String dateTime) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        LocalDateTime localDateTime;
        try
        {
            localDateTime = LocalDateTime.parse(dateTime, formatter);

        } catch (DateTimeParseException e)
        {
            throw new IllegalArgumentException("Date/time has to be in format dd/MM/yyyy HH:mm but got " + dateTime);
        }
        // Convert to an Instant
        return localDateTime.atZone(ZoneId.systemDefault()).toInstant();

    }

    /**
     * Leaves the default unset when "default" is absent. A present value must be a JSON string and
     * is stored as a property expression.
     */
    private void setPropertyDefaultValue(JSONObject propDef, PropertyExpressionPropertyDefinitionOptions propertyDefinitionOptions) {
        Optional<Object> defaultValue = getOptionalValueFromJson("default", propDef);
        defaultValue.ifPresent(value -> propertyDefinitionOptions.setDefaultValue(Optional.of(new PropertyExpression((String) value))));
    }

    /**
     * Each element of "values" must be an object. An element with no keys, or one without "value",
     * is skipped with no error, and "label" is optional. Example:
     * [{"value":"a"},{"value":"b","selected":true}] adds a and b as choices and makes b the
     * default.
     */
    private void buildSelectPropertyDefinition(MultiValuedPropertyDefinitionOptions propertyDefinitionOptions, JSONObject propDef) {
        JSONArray values = (JSONArray)getValueFromJson(VALUES, propDef);
        for (int i = 0; i < values.length(); i++) {
            JSONObject propertyJson = (JSONObject)getValueFromJsonArray(i, values);

            if (propertyJson.names().length() > 0) {
                Optional<Object> propValueOptional = getOptionalValueFromJson("value", propertyJson);
                if(propValueOptional.isPresent()) {
                    SelectPropertyValue propertyValue = new SelectPropertyValue((String) propValueOptional.get());

                    getOptionalValueFromJson("label", propertyJson).ifPresent(o -> propertyValue.setLabel(Optional.of(new PropertyLabel((String) o))));

                    // Every entry is an allowed value; an entry marked selected is also a default.
                    // For SELECT, each later selected entry replaces the default; for MULTI_SELECT,
                    // every selected entry is added.
                    propertyDefinitionOptions.addValue(propertyValue);
                    if(isDefaultValue(propertyJson)) {
                        if(propertyDefinitionOptions instanceof  SelectPropertyDefinitionOptions) {
                            ((SelectPropertyDefinitionOptions) propertyDefinitionOptions).setDefaultValue(Optional.of(propertyValue));
                        } else if(propertyDefinitionOptions instanceof MultiSelectPropertyDefinitionOptions) {
                            ((MultiSelectPropertyDefinitionOptions) propertyDefinitionOptions).addDefaultValue(propertyValue);
                        } else {
                            throw new UnsupportedOperationException("Cannot process property Definition: " + propertyValue.getLabel());
                        }

                    }
                }
            }

        }
    }

    /**
     * Scans every key and stops at the first one that equals "selected" ignoring case. With no
     * such key the entry is not a default.
     */
    private boolean isDefaultValue(JSONObject propertyJson) {
        for(int i = 0; i < propertyJson.names().length(); i++) {
          // The key may be spelled in any case; its value is read under that key and must be a
          // JSON boolean.
          if(((String)getValueFromJsonArray(i, propertyJson.names())).equalsIgnoreCase("selected")) {
              return (boolean) getValueFromJson((String) getValueFromJsonArray(i, propertyJson.names()), propertyJson);
          }
        }
        return false;
    }

    /**
     * Returns empty when the array cannot supply the index, instead of throwing as
     * getValueFromJsonArray does.
     */
    private Optional<Object> getOptionalValueFromJsonArray(int i, JSONArray names) {
        try {
            return Optional.of(names.get(i));
        }
        catch (JSONException e)
        {
            return Optional.empty();
        }
    }

    /**
     * Returns a present Optional even when none of the four keys appear. "required" must be a JSON
     * boolean; description, label and pattern must be strings.
     */
    protected Optional<CommonPropertyDefinitionOptions> getCommonPropertyDefinitions(JSONObject propDef) {
        CommonPropertyDefinitionOptions propertyOptions = new CommonPropertyDefinitionOptions();

        getOptionalValueFromJson("description", propDef).ifPresent(o -> propertyOptions.setDescription(Optional.of(new PropertyDescription((String) o))));

        getOptionalValueFromJson("label", propDef).ifPresent(o -> propertyOptions.setLabel(Optional.of(new PropertyLabel((String) o))));

        getOptionalValueFromJson("pattern", propDef).ifPresent(o -> propertyOptions.setPattern(Optional.of(new PropertyPattern((String) o))));

        getOptionalValueFromJson("required", propDef).ifPresent(o -> propertyOptions.setRequired((Boolean) o));

        return Optional.of(propertyOptions);
    }


    /**
     * Checks in order. A deployingUserOnly of true wins. Next, roleRestrictionData with a
     * contextType gives a role restriction over the required roleRestrictions array of role names.
     * Anything else, including roleRestrictionData without a contextType or deployingUserOnly set
     * to false, gives an any-user restriction.
     */
    private TaskApprovalRestriction getApprovalRestriction(JSONObject stepJson) {

        Optional<Object> deployingUserOnlyOptional = getOptionalValueFromJson("deployingUserOnly", stepJson);
        if(deployingUserOnlyOptional.isPresent() && (boolean)deployingUserOnlyOptional.get()) {
            return new DeployingUserTaskApprovalRestriction();
        } else {
            Optional<Object> roleRestrictionDataOptional = getOptionalValueFromJson("roleRestrictionData", stepJson);
            if (roleRestrictionDataOptional.isPresent())
            {
                Optional<Object> contextTypeOptional = getOptionalValueFromJson("contextType",
                        (JSONObject) roleRestrictionDataOptional.get());
                if (contextTypeOptional.isPresent())
                {
                    RoleBasedTaskApprovalRestriction restriction = getRoleBasedTaskApprovalRestriction(contextTypeOptional);

                    JSONArray roleRestrictions =
                            (JSONArray) getMandatoryValueFromJson("roleRestrictions", (JSONObject) roleRestrictionDataOptional.get());

                    for (int i = 0; i < roleRestrictions.length(); i++)
                    {
                        restriction.addRestriction(new RoleRestriction(new RoleName((String) getValueFromJsonArray(i, roleRestrictions))));
                    }

                    return restriction;
                }
            }
            return new AnyUserTaskApprovalRestriction();
        }
    }

    /**
     * Maps environment, application or component, in any case, to the matching approval type; any
     * other value throws UnsupportedOperationException. The caller has already checked that the
     * Optional is present.
     */
    private static RoleBasedTaskApprovalRestriction getRoleBasedTaskApprovalRestriction(Optional<Object> contextTypeOptional) {
        String contextType = (String)contextTypeOptional.get();
        RoleBasedTaskApprovalRestriction restriction;
        if (contextType.equalsIgnoreCase("environment")) {
            restriction = new RoleBasedTaskApprovalRestriction(RoleBasedTaskApprovalType.ENVIRONMENT);
        } else if (contextType.equalsIgnoreCase("application")) {
        restriction = new RoleBasedTaskApprovalRestriction(RoleBasedTaskApprovalType.APPLICATION);
    } else if (contextType.equalsIgnoreCase("component")) {
        restriction = new RoleBasedTaskApprovalRestriction(RoleBasedTaskApprovalType.COMPONENT);
    } else {
            throw new UnsupportedOperationException("Invalid context type for Manual task");
        }
        return restriction;
    }

    /**
     * The status comes from getInventoryStatusName, so it must be present and non-empty; "on" is
     * required.
     */
    protected RemoveInventoryStatusStep createRemoveInventoryStatusStep(String stepName, JSONObject stepJson) {


        InventoryStatusName statusName = getInventoryStatusName(stepJson);

        RemoveInventoryStatusStep step = new RemoveInventoryStatusStep(sourcePosition, new StepName(stepName), statusName);

        JSONObject stepTerminationEvents = (JSONObject) getMandatoryValueFromJson("on", stepJson);
        step.setActionGroup(getActionGroupFromJson(stepTerminationEvents));

        return step;
    }

    /**
     * A missing message is rejected by getMandatoryValueFromJson, and an empty one by the check
     * below; both raise MissingStepDataException.
     */
    protected AddProcessWarningStep createAddProcessWarningStep(String stepName, JSONObject stepJson) {
        String warningMessage = (String) getMandatoryValueFromJson("message", stepJson);

        if(warningMessage.isEmpty()) {
            throw new MissingStepDataException("Warning message cannot be empty in the Add Warning step");
        }

        AddProcessWarningStep step = new AddProcessWarningStep(sourcePosition, new StepName(stepName),
                new Warning(warningMessage));

        JSONObject stepTerminationEvents = (JSONObject) getMandatoryValueFromJson("on", stepJson);
        step.setActionGroup(getActionGroupFromJson(stepTerminationEvents));

        return step;
    }

    /**
     * Same status rules as createRemoveInventoryStatusStep; its actions come through
     * addActionGroup.
     */
    protected AddInventoryStatusStep createAddInventoryStatusStep(String stepName, JSONObject stepJson) {
        InventoryStatusName status = getInventoryStatusName(stepJson);

        AddInventoryStatusStep step = new AddInventoryStatusStep(sourcePosition, new StepName(stepName), status);

        addActionGroup(stepJson, step);

        return step;
    }

    /**
     * A missing status and an empty status both raise MissingStepDataException. Only isEmpty is
     * tested, so a status of spaces passes.
     */
    protected InventoryStatusName getInventoryStatusName(JSONObject stepJson) {
        String statusName = (String) getMandatoryValueFromJson("status", stepJson);

        if(statusName.isEmpty()) {
            throw new MissingStepDataException("Status cannot be empty in Add Inventory Step");
        }

        return new InventoryStatusName(statusName);
    }


    /**
     * Builds its actions directly instead of through getActionGroupFromJson, so "on" holds "start"
     * and "finish" itself rather than success or failure objects. Example:
     * {"on":{"start":["a","b"],"finish":true}} gives a finish action, then start a, then start b.
     * "on" is required through getValueFromJson.
     */
    protected JoinStep createJoinStep(String stepName, JSONObject stepJson) {

        JoinStep step = new JoinStep(sourcePosition, new StepName(stepName));

        JSONObject eventJson = (JSONObject)getValueFromJson("on", stepJson);

        if(getOptionalValueFromJson("finish", eventJson).isPresent()) {
            // Tested for presence only, so any finish value, even false, links this join to the
            // graph's finish step.
            StepActionFinish finishAction = new StepActionFinish(stepGraph.getFinishStep());
            step.addAction(finishAction);
        }

        Optional<Object> startEvents = getOptionalValueFromJson("start", eventJson);
        if(startEvents.isPresent()) {
            JSONArray targetSteps = (JSONArray) startEvents.get();

            for(int i = 0; i < targetSteps.length(); i++) {

                final String targetStepName = (String) getValueFromJsonArray(i, targetSteps);

                StepActionStart actionStart = new StepActionStart(new StepName(targetStepName));

                step.addAction(actionStart);
            }
        }

        return step;
    }

    /**
     * evaluate and a non-empty case object are required. Each case key maps to an event object.
     * Example: {"dev": {...}, "Default": {...}} gives one match case for dev and a default case.
     */
    public SwitchStep createSwitchStep(String stepName, JSONObject stepJson) {
        String switchCaseExpression = (String) getMandatoryValueFromJson("evaluate", stepJson);

        // The evaluate text is handed as written to PropertyNameOrExpression.create, which decides
        // its form.
        PropertyNameOrExpression switchExpression = PropertyNameOrExpression.create(switchCaseExpression);

        SwitchStep step = new SwitchStep(sourcePosition, new StepName(stepName), switchExpression);

        JSONObject switchCases = (JSONObject) getMandatoryValueFromJson("case", stepJson);

        if(switchCases.length() == 0) {
            throw new MissingStepDataException("There should be at least 1 case in a Switch Step");
        }

        Iterator<String> kases = switchCases.keys();
        while(kases.hasNext()) {
            String kase = kases.next();
            JSONObject kaseEvents = (JSONObject) getValueFromJson(kase, switchCases);

            // Matched ignoring case, so a value literally spelled default, in any casing, cannot
            // be a match case. When several keys match, each later one replaces the default case.
            if (kase.equalsIgnoreCase("default")) {
                SwitchStep.SwitchStepDefaultCase defaultKase = new SwitchStep.SwitchStepDefaultCase();
                step.setDefaultCase(Optional.of(defaultKase));
                addTargetsToKaseEvents(kaseEvents, defaultKase);

            } else {
                SwitchStep.SwitchStepMatchCase userDefinedKase = new SwitchStep.SwitchStepMatchCase(new CaseMatch(kase));
                step.addMatchCase(userDefinedKase);

                addTargetsToKaseEvents(kaseEvents, userDefinedKase);
            }
        }

        return step;
    }

    /**
     * Each event value must be an array. An empty array adds nothing, even under "finish"; a
     * non-empty finish array adds one finish action whatever it contains. Other event names are
     * skipped without error.
     */
    private void addTargetsToKaseEvents(JSONObject kaseEvents, SwitchStep.SwitchStepCase theKase) {
        Iterator<String> kaseEventsKeys = kaseEvents.keys();
        while(kaseEventsKeys.hasNext()) {
            String kaseEvent = kaseEventsKeys.next();
            JSONArray targets = (JSONArray) getValueFromJson(kaseEvent, kaseEvents);

            if(targets.length() != 0) {
                if (kaseEvent.equalsIgnoreCase("start")) {
                    for (int i = 0; i < targets.length(); i++) {
                        String target = (String) getValueFromJsonArray(i, targets);
                        StepActionStart startAction = new StepActionStart(new StepName(target));
                        theKase.addAction(startAction);
                    }
                } else if (kaseEvent.equalsIgnoreCase("finish")) {
                    StepActionFinish stepActionFinish = new StepActionFinish(stepGraph.getFinishStep());
                    theKase.addAction(stepActionFinish);
                }
            }
        }
    }

    /**
     * Shares its lock parsing with the acquire step, so a missing or empty lock value throws
     * before the step is created.
     */
    protected ReleaseLockStep createReleaseLockStep(String stepName, JSONObject stepJson) {

        LockExpression lockExpression = getLockExpression(stepJson);

        ReleaseLockStep step = new ReleaseLockStep(sourcePosition, new StepName(stepName), lockExpression);

        addActionGroup(stepJson, step);

        return step;
    }

    protected AcquireLockStep createAcquireLockStep(String stepName, JSONObject stepJson) {

        LockExpression lockExpression = getLockExpression(stepJson);

        AcquireLockStep step = new AcquireLockStep(sourcePosition, new StepName(stepName), lockExpression);

        addActionGroup(stepJson, step);

        return step;
    }

    /**
     * The lock string is kept as written once it passes the emptiness check.
     */
    protected LockExpression getLockExpression(JSONObject stepJson) {

        String lockExpressionValue = (String) getMandatoryValueFromJson("lock", stepJson);

        if(lockExpressionValue.isEmpty()) {
            throw new MissingStepDataException ("Lock Expression in Lock step cannot be blank");
        }

        return new LockExpression(lockExpressionValue);
    }

    public RunGenericProcessStep createGenericProcessStep(String stepName, JSONObject stepJson) {

        ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));

        RunGenericProcessStep step = new RunGenericProcessStep(sourcePosition, new StepName(stepName), processName);

        // When resource-path is absent, the fixed expression on the next line is stored, so the
        // step always has a resource path. ignore-child-warnings defaults to false and must be a
        // JSON boolean when given.
        Optional<Object> resourcePathOptional = getOptionalValueFromJson("resource-path", stepJson);
        String resourcePath = resourcePathOptional.map(o -> (String) o).orElse("${p:resource.path}");
        step.setResourcePath(Optional.of(new ResourcePath(resourcePath)));

        Optional<Object> ignoreChildWarningsOptional = getOptionalValueFromJson("ignore-child-warnings", stepJson);
        step.setIgnoreChildWarnings(ignoreChildWarningsOptional.map(o -> (boolean) o).orElse(false));

        addActionGroup(stepJson, step);

        getOptionalValueFromJson("properties", stepJson).ifPresent(o -> addPropertiesToStep(step, (JSONObject) o));

        return step;
    }

    /**
     * Each entry of the required start array becomes an action on the graph's start step. Example:
     * ["build","finish"] adds a start action for build and a direct link to the finish step.
     */
    private void createStartStep(JSONObject stepJson) {

        JSONArray targetSteps = (JSONArray) getValueFromJson("start", stepJson);

        for(int i = 0; i < targetSteps.length(); i++) {

            final String targetStepName = (String) getValueFromJsonArray(i, targetSteps);
            // Compared ignoring case, so a step actually named finish, in any casing, cannot be
            // started from the start entry.
            if (!targetStepName.equalsIgnoreCase("finish")) {
                StepActionStart actionStart = new StepActionStart(new StepName(targetStepName));
                stepGraph.getStartStep().addAction(actionStart);
            } else {
                StepActionFinish finish = new StepActionFinish(stepGraph.getFinishStep());
                stepGraph.getStartStep().addAction(finish);
            }
        }

    }

    /**
     * Reads only the process, the required "on" object and optional properties; no component name
     * is read here.
     */
    protected ComponentRunComponentProcessStep createComponentRunComponentProcessStep(String stepName,
                                                                                      JSONObject stepJson) {

        ProcessName processName = new ProcessName((String) getValueFromJson("process", stepJson));

        ComponentRunComponentProcessStep step =
                new ComponentRunComponentProcessStep(sourcePosition, new StepName(stepName), processName);

        addActionGroup(stepJson, step);

        addProperties(stepJson, step);

        return step;
    }

    /**
     * Optional properties. When present, each value must be a JSON string; see
     * addPropertiesToStep.
     */
    private void addProperties(JSONObject stepJson, PropertyContainer step) {
        Optional<Object> optionalProperties = getOptionalValueFromJson("properties", stepJson);
        optionalProperties.ifPresent(o -> addPropertiesToStep(step, (JSONObject) o));
    }

    /**
     * plugin and command are required, and so is the "on" object. Properties are mandatory:
     * without them the method throws MissingFormatArgumentException.
     */
    public PluginStep createPluginStep(String stepName, JSONObject stepJson) {
        String pluginName = (String) getValueFromJson("plugin", stepJson);

        String commandName = (String) getValueFromJson("command", stepJson);

        PluginStep step = new PluginStep(sourcePosition, new StepName(stepName),
                new PluginName(pluginName), new PluginCommandName(commandName));

        JSONObject stepTerminationEvents = (JSONObject) getMandatoryValueFromJson("on", stepJson);
        ActionGroup actionGroup = getActionGroupFromJson(stepTerminationEvents);

        step.setActionGroup(actionGroup);

        Optional<Object> optionalProperties = getOptionalValueFromJson("properties", stepJson);
        if(optionalProperties.isPresent()) {
            addPropertiesToStep(step, (JSONObject) optionalProperties.get());
            // Read only when properties exist; a postProcessingScript object is then turned into
            // post-processing properties.
            getOptionalValueFromJson("postProcessingScript", stepJson)
                    .ifPresent(pps -> addPostProcessingProperties(step, (JSONObject) pps));
        } else {
            throw new MissingFormatArgumentException("Properties are mandatory for Plugin step as they contain only plugin step information");
        }

        return step;
    }

    /**
     * Each key becomes one post-processing property whose value getValueAsString turns into text.
     * Arrays are kept as their JSON text, and a body value can pull in a script file.
     */
    private void addPostProcessingProperties( PluginStep step, JSONObject postProcessingProperties) {
        Iterator<String> props = postProcessingProperties.keys();
        while(props.hasNext()) {
            String propName = props.next();

            PropertyName propertyName = new PropertyName(propName);

            Object value = getValueFromJson(propName, postProcessingProperties);

            String valueAsString = getValueAsString(value, propName);
            PropertyExpression propertyExpression = new PropertyExpression(valueAsString);

            Property property = new Property(propertyName, propertyExpression);

            step.addPostProcessingProperty(property);

        }
    }

    /**
     * Arrays become their JSON text: ["a","b"] is stored as that same bracketed string. Strings
     * pass through unchanged, except the case below. Numbers, booleans and objects throw
     * IllegalArgumentException naming the property.
     */
    private String getValueAsString(Object value, String propName) {
        String valueAsString;
        if(value instanceof JSONArray) {
            valueAsString = value.toString();
        }
        else if (value instanceof String) {
            // The whole value, prefix included, goes to ScriptInjector.extractScriptBodyFromFile,
            // and the result is converted with String.valueOf. A body value without the prefix, or
            // the prefix under any other property name, stays literal text.
            if(propName.equals(BODY) && ((String)value).startsWith(SCRIPT_FILE) ) {
                ScriptInjector scriptInjector = new ScriptInjector();
                valueAsString = String.valueOf(scriptInjector.extractScriptBodyFromFile((String) value));
            } else {
                valueAsString = (String)value;
            }
        } else {
            throw new IllegalArgumentException("Unsupported value type for property: " + propName);
        }
        return valueAsString;
    }

    /**
     * Each key becomes one property, with its value as a property expression. Values must be JSON
     * strings: a number or boolean fails the cast with ClassCastException.
     */
    private void addPropertiesToStep( PropertyContainer step, JSONObject stepProperties) {
        Iterator<String> props = stepProperties.keys();
        while(props.hasNext()) {
            String propName = props.next();

            PropertyName propertyName = new PropertyName(propName);

            String value = (String) getValueFromJson(propName, stepProperties);

            PropertyExpression propertyExpression = new PropertyExpression(value);

            Property property = new Property(propertyName, propertyExpression);

            step.addProperty(property);
        }
    }

    /**
     * Each key of "on" must be success, failure, always or complete, in any case. always and
     * complete both fill the complete slot, so if both appear the one read later replaces the
     * other. Any other key throws a RuntimeException naming it.
     */
    private ActionGroup getActionGroupFromJson( JSONObject stepTerminationEvents) {
        Iterator<String> events = stepTerminationEvents.keys();

        ActionGroup actionGroup = new ActionGroup();

        while(events.hasNext()) {
            String event = events.next();

            ActionsOnEvent eventTypeAction;

            if(event.equalsIgnoreCase("success")) {
                eventTypeAction = new ActionsOnEvent(ActionsOnEvent.Event.SUCCESS);
                actionGroup.setActionsOnSuccess(Optional.of(eventTypeAction));
            } else if(event.equalsIgnoreCase("failure")) {
                eventTypeAction = new ActionsOnEvent(ActionsOnEvent.Event.FAILURE);
                actionGroup.setActionsOnFailure(Optional.of(eventTypeAction));
            } else if(event.equalsIgnoreCase("always") || event.equalsIgnoreCase("complete")) {
                eventTypeAction = new ActionsOnEvent(ActionsOnEvent.Event.COMPLETE);
                actionGroup.setActionsOnComplete(Optional.of(eventTypeAction));
            } else {
                throw new RuntimeException("Unsupported event Type " + event);
            }

            // Each event value must be an object; an array or a string fails this cast.
            addStepActionsToEvent(eventTypeAction, (JSONObject) getValueFromJson(event, stepTerminationEvents));
        }

        return actionGroup;
    }

    /**
     * "start" takes an array of step names and adds one start action per name. "finish" adds one
     * finish action without reading its value. Any other key is ignored. Example:
     * {"start":["b"],"finish":true} gives a start action for b and a finish action.
     */
    private void addStepActionsToEvent(ActionsOnEvent actionsOnEvent, JSONObject eventActions) {
        Iterator<String> actions = eventActions.keys();
        while(actions.hasNext()) {
            String action = actions.next();

            if(action.equalsIgnoreCase("start")) {
                JSONArray targetSteps = (JSONArray) getValueFromJson(action, eventActions);
                for(int i = 0; i < targetSteps.length(); i++) {
                    actionsOnEvent.addAction(new StepActionStart(new StepName((String) getValueFromJsonArray(i, targetSteps))));
                }
            } else if(action.equalsIgnoreCase("finish")) {
                actionsOnEvent.addAction(new StepActionFinish(stepGraph.getFinishStep()));
            }
        }
    }

    /**
     * The keys come from userJson itself, so they exist; a failed lookup is reported as
     * MissingStepDataException naming the step.
     */
    private JSONObject getStepDataFor(String stepName) {
        try
        {
            return (JSONObject) userJson.get(stepName);
        }
        catch (JSONException e)
        {
            throw new MissingStepDataException("Unable to find step definition for step " + stepName);
        }
    }

    /**
     * Runs the processors in a fixed order. The uniqueness checks and the property-default check
     * come first, then the name and anchor maps are filled, then the action-target, orphan and
     * cycle checks run. The first ParseException stops the processors after it.
     */
    private void validations() throws ParseException {

        new CheckStepNameUniquenessProcessor().process(stepGraph);

        new CheckStepAnchorUniquenessProcessor().process(stepGraph);

        new CheckPropertyNameUniquenessProcessor().process(stepGraph);

        new CheckPropertyDefinitionNameUniquenessProcessor().process(stepGraph);

        new CheckPropertyDefinitionDefaultsAgainstPatternsProcessor().process(stepGraph);

        new PopulateStepByNameMapProcessor().process(stepGraph);

        new PopulateStepByAnchorMapProcessor().process(stepGraph);

        new CheckMissingActionTargetProcessor().process(stepGraph);

        new CheckNoOrphansProcessor().process(stepGraph);

        new CheckNoCyclesProcessor().process(stepGraph);

    }

    /**
     * Raised for required step data that is missing or empty, including by
     * getMandatoryValueFromJson.
     */
    static class MissingStepDataException extends RuntimeException {
        MissingStepDataException(String message) {
            super(message);
        }
    }

    static class InvalidStepDataException extends RuntimeException {
        InvalidStepDataException(String message) {
            super(message);
        }
    }

    /**
     * Required read: a missing key throws a RuntimeException wrapping the JSONException. Only a
     * missing "start" key, recognised by the library's message text as when the start entry has no
     * start array, goes to ErrorHandler.printErrorAndExit instead. The method returns null if that
     * call comes back.
     */
    Object getValueFromJson(String key, JSONObject json) {
        try {
            return json.get(key);
        } catch (JSONException e) {
            if (e.getMessage().contains("JSONObject[\"start\"] not found")) {
                //Add information about missing plugin steps
               ErrorHandler.printErrorAndExit(e.getMessage() + " Process design is incomplete as there are no plugin steps other than start and finish. Please verify!");
               return null;
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Any JSONException from the lookup gives an empty Optional, so this cannot tell a missing key
     * from another lookup failure.
     */
    Optional<Object> getOptionalValueFromJson(String key, JSONObject json) {
        try  {
            return Optional.of(json.get(key));
        }
        catch (JSONException e)
        {
            return Optional.empty();
        }
    }

    /**
     * An out-of-range index throws a RuntimeException wrapping the JSONException.
     */
    Object getValueFromJsonArray(int index, JSONArray array) {
           try {
               return array.get(index);
           }
           catch (JSONException e) {
               throw new RuntimeException(e);
           }
    }

    /**
     * A missing key raises MissingStepDataException whose message quotes the key and the whole
     * enclosing JSON object.
     */
    Object getMandatoryValueFromJson(String key, JSONObject json) {
        Optional<Object> valueOptional = getOptionalValueFromJson(key, json);
        if(valueOptional.isPresent()) {
            return valueOptional.get();
        }

        throw new MissingStepDataException("Missing data for " + key + " in json " + json);
    }

    /**
     * The key is required. Example: remove-undesired-incremental-versions, in any case, gives
     * UNDESIRED; every other value gives LAST_DEPLOYED.
     */
    private String getRollbackTypeString( JSONObject stepJson) {
        String rollbackTypeString;
        if(((String) getValueFromJson("rollback-type", stepJson)).equalsIgnoreCase("remove-undesired-incremental-versions")) {
            rollbackTypeString = "UNDESIRED";
        } else {
            rollbackTypeString = "LAST_DEPLOYED";
        }
        return rollbackTypeString;
    }

    /**
     * Applies the shared settings first, then the required max-concurrent-components.
     */
    private void setMiscellaneousSettingsForAppMultiComp(JSONObject stepJson, AppMultiComponentStep step) {

        setMiscellaneousSettingsForAppProcess(stepJson, step);

        // String.valueOf lets both a number and a string through. Example: 5 and "5" both reach
        // Concurrency.createFromJsonString as "5".
        String maxConcurrentComponents = String.valueOf(getValueFromJson("max-concurrent-components", stepJson));

        step.setMaxConcurrentComponents(Concurrency.createFromJsonString(maxConcurrentComponents));

    }

    /**
     * fail-fast and ignore-child-warnings default to false and must be JSON booleans when present;
     * max-concurrent-processes is optional.
     */
    private void setMiscellaneousSettingsForAppProcess( JSONObject stepJson, AppProcessResourceStep step) {

        Optional<Object> failFastOptional = getOptionalValueFromJson("fail-fast", stepJson);
        step.setFailFast(failFastOptional.map(o -> (boolean) o).orElse(false));

        Optional<Object> ignoreChildWarningsOptional = getOptionalValueFromJson("ignore-child-warnings", stepJson);
        step.setIgnoreChildWarnings(ignoreChildWarningsOptional.map(o -> (boolean) o).orElse(false));

        step.setMaxConcurrentProcesses(getMaxConcurrentProcesses(stepJson));

    }

    private Concurrency getMaxConcurrentProcesses(JSONObject stepJson) {

        return getConcurrency(stepJson, "max-concurrent-processes");

    }

    private Concurrency getMaxConcurrentAgents(JSONObject stepJson) {
        return getConcurrency(stepJson, "max-concurrent-agents");
    }

    private Concurrency getMaxConcurrentTags(JSONObject stepJson) {
        return getConcurrency(stepJson, "max-concurrent-tags");
    }

    private Concurrency getMaxConcurrentComponents(JSONObject stepJson) {
        return getConcurrency(stepJson, "max-concurrent-components");
    }

    /**
     * An absent key gives -1. Example: a value of 3 passes "3" to
     * Concurrency.createFromJsonString, and an absent key passes "-1".
     */
    private Concurrency getConcurrency(JSONObject stepJson, String concurrencyType) {
        int maxConcurrent = -1;
        Optional<Object> concurrencyOptional = getOptionalValueFromJson(concurrencyType, stepJson);
        if (concurrencyOptional.isPresent()) {
            // Cast straight to int, so the value must be a JSON integer; a string such as "5"
            // fails the cast with ClassCastException.
            maxConcurrent = (int) concurrencyOptional.get();
        }
        return Concurrency.createFromJsonString(String.valueOf(maxConcurrent));
    }

    /**
     * The key is required. Example: selected-with-process, in any case, gives "selected", which
     * the callers upper-case to SELECTED; every other value gives ALL_EXISTING.
     */
    private String getUninstallVersionType(JSONObject stepJson) {
        String uninstallVersionsType;
        if(((String) getValueFromJson("select-versions", stepJson)).equalsIgnoreCase("selected-with-process")) {
            uninstallVersionsType = "selected";
        } else {
            uninstallVersionsType = "ALL_EXISTING";
        }
        return uninstallVersionsType;
    }

    /**
     * Shared by most step kinds: it requires "on" and stores the action group that
     * getActionGroupFromJson builds from it.
     */
    private void addActionGroup(JSONObject stepJson, ActionGroupStep step) {

        JSONObject stepTerminationEvents = (JSONObject) getMandatoryValueFromJson("on", stepJson);
        ActionGroup actionGroup = getActionGroupFromJson(stepTerminationEvents);

        step.setActionGroup(actionGroup);
    }

    /**
     * Fetches the full tag list from the given endpoint on every call, with no caching in this
     * class, then scans it for the name. A failure fetching or parsing the list is rethrown as a
     * RuntimeException.
     */
    private String getTagId(String url, String tagName) {
        ServerDataGetter dataGetter = ServerDataGetter.getDataGetter();
        String response;
        try
        {
            response = dataGetter.getDataFromServer(url);
        }
        catch (ServerDataGetter.MissingDataException e)
        {
            throw new RuntimeException(e);
        }

        try
        {
            return getTagIdFromResponse(response, tagName);
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }

    }

    /**
     * The response must be a JSON array of objects, each with "name" and "id". Names compare with
     * equals, so case must match. When nothing matches, the run stops with a message naming the
     * tag.
     */
    private String getTagIdFromResponse(String response, String tagName) throws JSONException {

        // Scans in array order and returns the first match, so duplicate names resolve to the
        // earliest entry.
        JSONArray tagArr = new JSONArray(response);
        for(int i = 0; i < tagArr.length(); i++) {
            JSONObject tagObj = tagArr.getJSONObject(i);
            if(tagObj.getString("name").equals(tagName)) {
                return tagObj.getString("id");
            }
        }
        ErrorHandler.printErrorAndExit("Unknown tag " + tagName + ": the server has no tag of that name");
        return null;
    }


}
