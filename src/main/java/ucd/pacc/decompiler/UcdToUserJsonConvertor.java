/*
 * Turns a parsed process step graph into one nested JSON object, keyed by step name, that
 * getProcessJson returns. It overrides the processStep, processStepStart and processStepEnd hooks
 * of StepGraphProcessor. processStep dispatches by step class to a writer that builds the step's
 * object, registers it in the current container through appendStepStart, and adds its fields and
 * its 'on' routing through appendActionGroup. For-each steps are written in the start and end
 * hooks instead, opening a 'child-process' object that later steps fill until the end hook closes
 * it. The inNestedContainer flag, forEachStepJson, nestedProcessInForEachJson and the
 * enclosingForEachJsons stack are shared by all writers and decide which container each step lands
 * in.
 */
package ucd.pacc.decompiler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import ucd.pacc.main.ServerDataGetter;
import ucd.pacc.model.AbstractManualTaskStep;
import ucd.pacc.model.AcquireLockStep;
import ucd.pacc.model.ActionGroup;
import ucd.pacc.model.ActionGroupStep;
import ucd.pacc.model.ActionsOnEvent;
import ucd.pacc.model.AddInventoryStatusStep;
import ucd.pacc.model.AddProcessWarningStep;
import ucd.pacc.model.AnyUserTaskApprovalRestriction;
import ucd.pacc.model.AppProcessStep;
import ucd.pacc.model.AppRemovalProcessStep;
import ucd.pacc.model.ApplicationRunComponentProcessStep;
import ucd.pacc.model.CheckboxPropertyDefinitionOptions;
import ucd.pacc.model.CommonPropertyDefinitionOptions;
import ucd.pacc.model.ComponentRunComponentProcessStep;
import ucd.pacc.model.ComponentStep;
import ucd.pacc.model.DateTimePropertyDefinitionOptions;
import ucd.pacc.model.DeployingUserTaskApprovalRestriction;
import ucd.pacc.model.FinishStep;
import ucd.pacc.model.ForEachAgentStep;
import ucd.pacc.model.ForEachResourceTagStep;
import ucd.pacc.model.GenericManualTaskStep;
import ucd.pacc.model.IdentityBasedTaskApprovalRestriction;
import ucd.pacc.model.InventoryStep;
import ucd.pacc.model.JoinStep;
import ucd.pacc.model.MultiComponentStep;
import ucd.pacc.model.MultiSelectPropertyDefinitionOptions;
import ucd.pacc.model.MultiValuedPropertyDefinitionOptions;
import ucd.pacc.model.PluginStep;
import ucd.pacc.model.PropertyContainer;
import ucd.pacc.model.PropertyDefinition;
import ucd.pacc.model.PropertyDefinitionOptions;
import ucd.pacc.model.ReleaseLockStep;
import ucd.pacc.model.RemoveInventoryStatusStep;
import ucd.pacc.model.ResourceStep;
import ucd.pacc.model.ResourceTagName;
import ucd.pacc.model.RoleBasedTaskApprovalRestriction;
import ucd.pacc.model.RoleRestriction;
import ucd.pacc.model.RunGenericProcessStep;
import ucd.pacc.model.RunOnFirstOnlineResourceOnlyStep;
import ucd.pacc.model.RunOperationalProcessForMultipleComponentsStep;
import ucd.pacc.model.SecurePropertyDefinitionOptions;
import ucd.pacc.model.SelectPropertyDefinitionOptions;
import ucd.pacc.model.SetFinalProcessStatusStep;
import ucd.pacc.model.StartStep;
import ucd.pacc.model.Step;
import ucd.pacc.model.StepAction;
import ucd.pacc.model.StepActionFinish;
import ucd.pacc.model.StepActionStart;
import ucd.pacc.model.Stringish;
import ucd.pacc.model.SwitchStep;
import ucd.pacc.model.TaskApprovalRestriction;
import ucd.pacc.model.TextAreaPropertyDefinitionOptions;
import ucd.pacc.model.TextPropertyDefinitionOptions;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.ErrorHandler;
import ucd.pacc.util.StepGraphProcessor;
import ucd.pacc.util.Util;

/**
 * Nested graphs share this one instance (see createNestedInstance), so the fields below form a
 * single mutable cursor into the JSON tree rather than per-graph state.
 */
class UcdToUserJsonConvertor extends StepGraphProcessor<UcdToUserJsonConvertor> {
    /**
     * True while the steps of a for-each's child process are visited. While it is set, new steps
     * go into nestedProcessInForEachJson instead of rootJson.
     */
    boolean inNestedContainer = false;

    /**
     * Top-level container with one entry per step outside any for-each, keyed by step name or
     * 'start'; it is the object getProcessJson returns.
     */
    private final JSONObject rootJson;
    /**
     * JSON object of the innermost open for-each; its 'on' routing is added in the end hook, and
     * it is the value pushed when a step starts inside a for-each.
     */
    private JSONObject forEachStepJson;
    /**
     * The 'child-process' object of forEachStepJson, where appendStepStart registers steps while
     * inNestedContainer is true.
     */
    private JSONObject nestedProcessInForEachJson;
    /**
     * The for-each steps that enclose the current one, innermost first, so that each end returns
     * to its parent.
     */
    private final Deque<JSONObject> enclosingForEachJsons = new ArrayDeque<>();

    UcdToUserJsonConvertor() {
        rootJson = new JSONObject();
    }

    /**
     * Returns the rootJson field itself, not a copy, after the base class's checkExecuted call.
     */
    public JSONObject getProcessJson() {
        checkExecuted();
        return rootJson;
    }

    @Override
    protected void processStep(Step step) throws ParseException {
        // The order of the instanceof checks matters where step classes overlap: for-each types
        // come first, GenericManualTaskStep is tested before AbstractManualTaskStep so a step
        // matching both gets the generic writer, and AppProcessStep is matched last.
        if(step instanceof ForEachResourceTagStep) {
            processForEachResourceTagStep((ForEachResourceTagStep)step);
        } else if(step instanceof ForEachAgentStep) {
            processForEachAgentStep((ForEachAgentStep)step);
        } else if(step instanceof PluginStep) {
            processPluginStep((PluginStep)step);
        } else if(step instanceof AcquireLockStep) {
            processAcquireLockStep((AcquireLockStep)step);
        } else if(step instanceof ReleaseLockStep) {
            processReleaseLockStep((ReleaseLockStep)step);
        } else if(step instanceof SetFinalProcessStatusStep) {
            processSetFinalStatusStep((SetFinalProcessStatusStep)step);
        } else if(step instanceof AddInventoryStatusStep) {
            processAddInventoryStatusStep((AddInventoryStatusStep)step);
        } else if(step instanceof RemoveInventoryStatusStep) {
            processRemoveInventoryStatusStep((RemoveInventoryStatusStep)step);
        } else if(step instanceof AddProcessWarningStep) {
            processAddProcessWarningStep((AddProcessWarningStep)step);
        } else if(step instanceof RunGenericProcessStep) {
            processRunGenericProcessStep((RunGenericProcessStep)step);
        } else if(step instanceof ComponentRunComponentProcessStep) {
            processComponentRunComponentProcessStep((ComponentRunComponentProcessStep)step);
        } else if(step instanceof GenericManualTaskStep) {
            processGenericManualTaskStep((GenericManualTaskStep)step);
        } else if(step instanceof AbstractManualTaskStep) {
            processAbstractManualTaskStep((AbstractManualTaskStep)step);
        } else if(step instanceof SwitchStep) {
            processSwitchStep((SwitchStep)step);
        } else if(step instanceof JoinStep) {
            processJoinStep((JoinStep)step);
        } else if(step instanceof FinishStep) {
            processFinishStep((FinishStep)step);
        } else if(step instanceof StartStep) {
            processStartStep((StartStep)step);
        } else if(step instanceof AppProcessStep) {
            processAppProcessStep((AppProcessStep)step);
        } else {
            // Any step class not matched above stops the conversion with an unchecked exception
            // naming the class.
            throw new RuntimeException("unimplemented step: " + step.getClass().getName());
        }
    }

    // nested step graphs are written by this same instance into the current for-each container
    @Override
    protected UcdToUserJsonConvertor createNestedInstance() throws ParseException {
        // Returning this means the child graph's steps see the inNestedContainer and
        // nestedProcessInForEachJson values set by the for-each start hook, instead of writing
        // into a separate rootJson.
        return this;
    }

    @Override
    protected void processStepStart(Step step) throws ParseException {
        // When a step starts while already inside a for-each, the current for-each is saved so
        // processStepEnd can restore it after an inner one overwrites the fields. Example:
        // for-each A holds for-each B; starting A pushes nothing, starting B pushes A, and ending
        // B pops A and points nestedProcessInForEachJson back at A's child-process.
        if(inNestedContainer) {
            enclosingForEachJsons.push(forEachStepJson);
        }
        if(step instanceof ForEachResourceTagStep) {
            processForEachResourceTagStepStart((ForEachResourceTagStep)step);
        } else if(step instanceof ForEachAgentStep) {
            processForEachAgentStepStart((ForEachAgentStep)step);
        }
    }

    @Override
    protected void processStepEnd(Step step) throws ParseException {
        if(step instanceof ForEachResourceTagStep) {
            processForEachResourceTagStepEnd((ForEachResourceTagStep)step);
        } else if(step instanceof ForEachAgentStep) {
            processForEachAgentStepEnd((ForEachAgentStep)step);
        }
        // After the end writer clears the flag, a saved enclosing for-each is made current again
        // by re-reading its container from the 'child-process' key stored at its start; with an
        // empty stack the flag stays false and later steps go to rootJson.
        if(!enclosingForEachJsons.isEmpty()) {
            forEachStepJson = enclosingForEachJsons.pop();
            nestedProcessInForEachJson = forEachStepJson.optJSONObject("child-process");
            inNestedContainer = true;
        }
    }

    protected void processForEachResourceTagStepStart(ForEachResourceTagStep step) {
        forEachStepJson = new JSONObject();
        // Registered before nestedProcessInForEachJson is replaced, so a nested for-each lands in
        // the enclosing child-process and not in its own.
        appendStepStart(step,forEachStepJson);
        appendStepType(step, forEachStepJson);
        // The child-process object is attached empty and filled later as the child steps are
        // written, which relies on later puts reaching this same object.
        nestedProcessInForEachJson = new JSONObject();
        addKeyValueToJson("child-process", nestedProcessInForEachJson, forEachStepJson);
        // From here on appendStepStart sends steps into the child-process until the end hook.
        inNestedContainer = true;

        JSONArray jsonArray = new JSONArray();
        // Each tag is escaped; an empty tag list still writes an empty 'tag' array.
        for(ResourceTagName tag: step.getTags()) {
            jsonArray.put(tag.escape());
        }
        addKeyValueToJson("tag", jsonArray, forEachStepJson);
        addKeyValueToJson("max-concurrent-tags", step.getMaxConcurrentTags().getValue(), forEachStepJson);
    }

    /**
     * Clears the flag, so steps after the for-each are written to rootJson again, or to an
     * enclosing for-each in processStepEnd.
     */
    protected void processForEachResourceTagStepEnd(ForEachResourceTagStep step) {
        // The routing goes on the for-each object itself, after its child steps, so it belongs to
        // the for-each step and not to its children.
        appendActionGroup(step, forEachStepJson);
        inNestedContainer = false;
    }

    /**
     * Same layout as the resource-tag for-each start, differing only in the
     * 'max-concurrent-agents' limit key.
     */
    protected void processForEachAgentStepStart(ForEachAgentStep step) {
        forEachStepJson = new JSONObject();
        appendStepStart(step,forEachStepJson);
        appendStepType(step, forEachStepJson);
        nestedProcessInForEachJson= new JSONObject();
        addKeyValueToJson("child-process", nestedProcessInForEachJson, forEachStepJson);
        inNestedContainer = true;

        JSONArray jsonArray = new JSONArray();
        for(ResourceTagName tag: step.getTags()) {
            jsonArray.put(tag.escape());
        }
        addKeyValueToJson("tag", jsonArray, forEachStepJson);
        addKeyValueToJson("max-concurrent-agents", step.getMaxConcurrentAgents().getValue(), forEachStepJson);
    }

    protected void processForEachAgentStepEnd(ForEachAgentStep step) {
        appendActionGroup(step, forEachStepJson);
        // Clearing the flag here lets processStepEnd choose between rootJson and a restored
        // enclosing for-each.
        inNestedContainer = false;
    }

    /**
     * Left empty because the output for this step is produced in
     * processForEachResourceTagStepStart and processForEachResourceTagStepEnd.
     */
    protected void processForEachResourceTagStep(ForEachResourceTagStep step) {
        // intentionally empty
    }

    /**
     * Left empty because the output for this step is produced in the agent for-each start and end
     * hooks.
     */
    protected void processForEachAgentStep(ForEachAgentStep step) {
        // intentionally empty
    }

    /**
     * Builds an application or component process step; each optional key is added only when the
     * step implements the matching type, for example 'component' only for a ComponentStep, and the
     * tag filters only when their Optional is present.
     */
    protected void processAppProcessStep(AppProcessStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        if(step instanceof ComponentStep) {
            final ComponentStep componentStep = (ComponentStep) step;
            addKeyValueToJson("component", componentStep.getComponent().escape(), stepJson);
        }
        addKeyValueToJson("process", step.getProcess().escape(), stepJson);
        // Removal and inventory steps take their JSON key from the step itself
        // (getPacRemovalTypeKeyword, getPacTargetInventoryStatusKeyword) rather than from a fixed
        // string.
        if(step instanceof AppRemovalProcessStep) {
            final AppRemovalProcessStep<?> removalStep = (AppRemovalProcessStep<?>) step;
            addKeyValueToJson(
                removalStep.getPacRemovalTypeKeyword(),
                removalStep.getRemovalType().getPacKeyword(),
                stepJson);
        }
        if(step instanceof InventoryStep) {
            final InventoryStep inventoryStep = (InventoryStep) step;
            addKeyValueToJson(inventoryStep.getPacTargetInventoryStatusKeyword(),
                inventoryStep.getTargetInventoryStatus().escape(), stepJson);
        }
        if(step instanceof MultiComponentStep) {
            final MultiComponentStep multiStep = (MultiComponentStep) step;
            multiStep.getByComponentTag().ifPresent(tag ->
                addKeyValueToJson("select-components-by-tag", tag.escape(), stepJson));
        }
        if(step instanceof ResourceStep) {
            final ResourceStep resourceStep = (ResourceStep) step;
            resourceStep.getByResourceTag().ifPresent(tag ->
                addKeyValueToJson("select-resources-by-tag", tag.escape(), stepJson));
        }
        if(step instanceof ApplicationRunComponentProcessStep) {
            final ApplicationRunComponentProcessStep procStep = (ApplicationRunComponentProcessStep) step;
            // The criteria object is attached to stepJson first and then given the component list
            // and the select-resources mode keyword; an empty component list yields an empty
            // 'components' array.
            procStep.getByChangedComponent().ifPresent(changes -> {
                JSONObject componentSelectionCriteria = new JSONObject();
                addKeyValueToJson("select-resources-by-changed-component-list",
                    componentSelectionCriteria, stepJson);

                JSONArray components = new JSONArray();
                // Components keep their list order in the array.
                changes.getComponents().stream().map(Stringish::escape).forEach(components::put);
                addKeyValueToJson("components", components, componentSelectionCriteria);
                addKeyValueToJson("select-resources", changes.getMode().getPacKeyword(), componentSelectionCriteria);
            });
        }
        if(step instanceof RunOperationalProcessForMultipleComponentsStep) {
            final RunOperationalProcessForMultipleComponentsStep procStep =
                (RunOperationalProcessForMultipleComponentsStep) step;
            // Like the changed-component list above, but the criteria hold an optional component
            // tag instead of a component list.
            procStep.getByChangedComponent().ifPresent(changes -> {
                JSONObject componentResourceTagSelectionCriteria = new JSONObject();
                addKeyValueToJson("select-resources-by-changed-component-tag", componentResourceTagSelectionCriteria, stepJson);
                changes.getByComponentTag().ifPresent(tag ->
                    addKeyValueToJson("select-components-by-tag", tag.escape(), componentResourceTagSelectionCriteria));
                addKeyValueToJson("select-resources", changes.getMode().getPacKeyword(),
                    componentResourceTagSelectionCriteria);
            });
        }
        // fail-fast, ignore-child-warnings and max-concurrent-processes are written for every app
        // process step; run-on-first-online-resource-only and max-concurrent-components only for
        // the matching subtypes.
        addKeyValueToJson("fail-fast", step.isFailFast(), stepJson);
        addKeyValueToJson("ignore-child-warnings", step.isIgnoreChildWarnings(), stepJson);
        if(step instanceof RunOnFirstOnlineResourceOnlyStep) {
            RunOnFirstOnlineResourceOnlyStep firstOnlineStep = (RunOnFirstOnlineResourceOnlyStep) step;
            addKeyValueToJson("run-on-first-online-resource-only", firstOnlineStep.isRunOnFirstOnlineResourceOnly(), stepJson);
        }
        addKeyValueToJson("max-concurrent-processes", step.getMaxConcurrentProcesses().getValue(), stepJson);
        if(step instanceof MultiComponentStep) {
            final MultiComponentStep multiStep = (MultiComponentStep) step;
            addKeyValueToJson("max-concurrent-components",
                multiStep.getMaxConcurrentComponents().getValue(), stepJson);
        }
        // The precondition script is stored as getPreconditionScript returns it, without the
        // escape call used in processPluginStep.
        step.getPreconditionScript().ifPresent(script ->
            addKeyValueToJson("precondition-script", script, stepJson));
        // Properties are added only for property containers, so other app process steps get no
        // 'properties' key.
        if(step instanceof PropertyContainer) {
            appendProperties((PropertyContainer) step, stepJson);
        }
        // Routing is added last, and it always writes an 'on' object, even when no event has
        // actions.
        appendActionGroup(step, stepJson);
    }

    /**
     * Writes the step's own keyword as 'type'; a JSONException is rethrown unchecked, the same way
     * addKeyValueToJson handles it.
     */
    private void appendStepType(Step step, JSONObject stepJson) {
        try {
            stepJson.put("type", step.getPacStepKeyword());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    protected void processPluginStep(PluginStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("plugin", step.getPlugin().escape(), stepJson);
        addKeyValueToJson("command", step.getCommand().escape(), stepJson);
        // A non-empty post-processing property name triggers a server request for the script; with
        // an empty name no request is made and no 'postProcessingScript' key is written.
        if(!step.getPostProcessingPropertyName().isEmpty()) {
            ServerDataGetter dataGetter = ServerDataGetter.getDataGetter();
            try {
                // The name is URL-encoded as UTF-8 so characters such as spaces or '&' cannot
                // break the query string.
                String url = "/cli/postProcessingScript/script?script="
                    + URLEncoder.encode(step.getPostProcessingPropertyName(), "UTF-8");
                String scriptContent = dataGetter.getDataFromServer(url);

                // The raw server response is turned into a JSON object by PostProcessingBodyGetter
                // before it is stored.
                JSONObject finalContent = PostProcessingBodyGetter.getFinalContent(scriptContent);
                addKeyValueToJson("postProcessingScript", finalContent, stepJson);

            } catch (ServerDataGetter.MissingDataException | JSONException | UnsupportedEncodingException e) {
                // Missing data, unparsable JSON and an unsupported encoding are all reported the
                // same way, naming the step.
                ErrorHandler
                    .printErrorAndExit("Unable to get Postprocessing information for step " + step.getName());
            }
        }
        step.getWorkingDirectory().ifPresent(dir ->
            addKeyValueToJson("working-directory", dir.escape(), stepJson));
        step.getPreconditionScript().ifPresent(script ->
            addKeyValueToJson("precondition-script", script.escape(), stepJson));
        appendProperties(step, stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processAcquireLockStep(AcquireLockStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        // Lock steps write a literal type string instead of calling appendStepType.
        addKeyValueToJson("type", "acquire-lock", stepJson);

        addKeyValueToJson("lock", step.getLock().escape(), stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processReleaseLockStep(ReleaseLockStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        addKeyValueToJson("type", "release-lock", stepJson);

        addKeyValueToJson("lock", step.getLock().escape(), stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processSetFinalStatusStep(SetFinalProcessStatusStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        // The final status is written as its keyword without escaping, unlike the inventory
        // statuses written by the next two writers.
        addKeyValueToJson("status", step.getStatus().getPacKeyword(), stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processAddInventoryStatusStep(AddInventoryStatusStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("status", step.getStatus().escape(), stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processRemoveInventoryStatusStep(RemoveInventoryStatusStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("status", step.getStatus().escape(), stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processAddProcessWarningStep(AddProcessWarningStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("message", step.getWarning().escape(), stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processRunGenericProcessStep(RunGenericProcessStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("process", step.getProcess().escape(), stepJson);
        step.getResourcePath().ifPresent(path ->
            addKeyValueToJson("resource-path", path.escape(), stepJson));
        addKeyValueToJson("ignore-child-warnings", step.isIgnoreChildWarnings(), stepJson);

        appendProperties(step, stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processComponentRunComponentProcessStep(ComponentRunComponentProcessStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("process", step.getProcess().escape(), stepJson);

        appendProperties(step, stepJson);
        appendActionGroup(step, stepJson);
    }

    protected void processSwitchStep(SwitchStep step) {
        // A switch routes only through its cases; no 'on' group is written for it.
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        // The switch expression goes under 'evaluate' escaped, while the case keys below use the
        // raw match value.
        addKeyValueToJson("evaluate", step.getExpression().escape(), stepJson);
        JSONObject switchCases = new JSONObject();
        addKeyValueToJson("case", switchCases,stepJson);
        // Each case becomes an entry of 'case' keyed by its match value and holding its 'start'
        // and 'finish' routing; two cases with the same value leave only the later one, since put
        // replaces an existing key.
        for(SwitchStep.SwitchStepMatchCase kase: step.getMatchCases()) {
            JSONObject eventJson = new JSONObject();
            appendStepActions(kase.getActions(), eventJson);

            addKeyValueToJson(kase.getMatch().getValue(), eventJson, switchCases);
        }
        // The default case is written last under 'DEFAULT', so it replaces a normal case whose
        // match value is also DEFAULT.
        step.getDefaultCase().ifPresent(defaultCase -> {
            JSONObject eventJson = new JSONObject();
            appendStepActions(defaultCase.getActions(), eventJson);

            addKeyValueToJson("DEFAULT", eventJson, switchCases);
        });
    }

    protected void processGenericManualTaskStep(GenericManualTaskStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        // Approval rules go under 'restrict-approval-to'; the helper throws for restriction kinds
        // other than deploying-user and identity-based.
        processGenericProcessTaskApprovalRestriction(step.getApprovalRestriction(), stepJson);
        step.getNotificationTemplate().ifPresent(template ->
            addKeyValueToJson("notification-template", template.escape(), stepJson));
        // comment-required is always written, even when false.
        addKeyValueToJson("comment-required", step.isCommentRequired(), stepJson);
        step.getCommentPrompt().ifPresent(prompt ->
            addKeyValueToJson("comment-prompt", prompt.escape(), stepJson));
        // The 'property-definition' array is added only when definitions exist, and each
        // definition becomes one element in list order.
        if(!step.getPropertyDefinitions().isEmpty()) {
            JSONArray propDefinitionArray = new JSONArray();
            addKeyValueToJson("property-definition", propDefinitionArray, stepJson);
            step.getPropertyDefinitions().forEach(propDef ->
                processPropertyDefinition(propDef,propDefinitionArray));
        }
        appendActionGroup(step, stepJson);
    }

    protected void processAbstractManualTaskStep(AbstractManualTaskStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        // Unlike the generic task, approval is written as 'roleRestrictionData' plus, for most
        // restriction kinds, 'deployingUserOnly'.
        processTaskApprovalRestriction(step.getApprovalRestriction(), stepJson);
        step.getNotificationTemplate().ifPresent(template ->
            addKeyValueToJson("notification-template", template.escape(), stepJson));
        if(!step.getPropertyDefinitions().isEmpty()) {
            JSONArray propDefinitionArray = new JSONArray();
            addKeyValueToJson("property-definition", propDefinitionArray, stepJson);
            step.getPropertyDefinitions().forEach(propDef ->
                processPropertyDefinition(propDef,propDefinitionArray));
        }
        appendActionGroup(step, stepJson);
    }

    private void processTaskApprovalRestriction(TaskApprovalRestriction approvalRestriction, JSONObject stepJson) {
        // roleRestrictionData is always attached at the end, so an identity-based or unmatched
        // restriction still yields an empty object there and no deployingUserOnly key.
        JSONObject roleRestrictionData = new JSONObject();
        if(approvalRestriction instanceof AnyUserTaskApprovalRestriction) {
            addKeyValueToJson("deployingUserOnly", false, stepJson);
            addKeyValueToJson("roleRestrictions", new JSONArray(), roleRestrictionData);
        } else if(approvalRestriction instanceof DeployingUserTaskApprovalRestriction) {
            addKeyValueToJson("deployingUserOnly", true, stepJson);
            addKeyValueToJson("roleRestrictions", new JSONArray(), roleRestrictionData);
        } else if(approvalRestriction instanceof IdentityBasedTaskApprovalRestriction) {
            // identity-based restrictions add no role restriction data
        } else if(approvalRestriction instanceof RoleBasedTaskApprovalRestriction) {
            RoleBasedTaskApprovalRestriction roleBasedApprovalRestriction =
                (RoleBasedTaskApprovalRestriction) approvalRestriction;

            addKeyValueToJson("contextType", roleBasedApprovalRestriction.getJsonKeyword(), roleRestrictionData);
            JSONArray roleRestrictions = new JSONArray();
            // Each role restriction contributes its role's raw value in list order, and
            // contextType comes from the restriction's getJsonKeyword.
            roleBasedApprovalRestriction
                .getRestrictions()
                .forEach(restriction -> roleRestrictions.put(restriction.getRole().getValue()));
            addKeyValueToJson("roleRestrictions", roleRestrictions, roleRestrictionData);
            addKeyValueToJson("deployingUserOnly", false, stepJson);
        }
        addKeyValueToJson("roleRestrictionData", roleRestrictionData, stepJson);
    }

    protected void processGenericProcessTaskApprovalRestriction(
        TaskApprovalRestriction approvalRestriction,
        JSONObject stepJson
    ) {
        JSONObject restrictionJson = new JSONObject();
        if(approvalRestriction instanceof DeployingUserTaskApprovalRestriction) {
            // Deploying-user approval is marked by the key alone, with an empty string as its
            // value.
            addKeyValueToJson("deploying-user", "", restrictionJson);
        } else if(approvalRestriction instanceof IdentityBasedTaskApprovalRestriction) {
            IdentityBasedTaskApprovalRestriction identityBasedApprovalRestriction =
                (IdentityBasedTaskApprovalRestriction) approvalRestriction;

            // Both the 'users' and 'groups' arrays are always written, empty when their list is
            // empty.
            JSONObject identitiesJson = new JSONObject();
            addKeyValueToJson("identities", identitiesJson, restrictionJson);
            processIdentityList(identityBasedApprovalRestriction.getUsers(),"users", identitiesJson);
            processIdentityList(identityBasedApprovalRestriction.getGroups(),"groups", identitiesJson);
        } else {
            // Any other restriction kind, including any-user and role-based, stops the conversion
            // here.
            throw new RuntimeException("unimplemented restriction type: "+approvalRestriction.getClass().getName());
        }
        addKeyValueToJson("restrict-approval-to", restrictionJson, stepJson);
    }

    /**
     * Writes the escaped identities as an array under the given key; an empty list gives an empty
     * array rather than no key.
     */
    protected void processIdentityList(List<? extends Stringish> identities, String restrictionCandidate,
        JSONObject jsonObject) {
        JSONArray jsonArray = new JSONArray();
        if(!identities.isEmpty()) {
            identities.forEach(identity ->
                jsonArray.put(identity.escape()));
        }
        addKeyValueToJson(restrictionCandidate, jsonArray, jsonObject);
    }

    protected void processRoleRestriction(RoleRestriction restriction, JSONObject jsonObject) {
        // Both branches write the same escaped role under 'role', so the output is the same
        // whether or not a resource type is present.
        Util.ifPresentOrElse(
            restriction.getResourceType(),
            type -> addKeyValueToJson("role", restriction.getRole().escape(), jsonObject),
            () -> addKeyValueToJson("role", restriction.getRole().escape(), jsonObject)
        );
    }

    protected void processPropertyDefinition(PropertyDefinition propdef, JSONArray jsonArray) {
        JSONObject propJson = new JSONObject();
        // The object is appended to the array before it is filled, so definitions keep their list
        // order.
        jsonArray.put(propJson);
        // Without options the definition collapses to a single pair mapping the raw name value to
        // the type keyword; for example, a definition named env becomes one key env whose value is
        // its type keyword.
        if (!propdef.getOptions().isPresent()) {
            addKeyValueToJson(propdef.getName().getValue(),propdef.getPacKeyword(),propJson);
        } else {
            addKeyValueToJson("property-name", propdef.getName().escape(),propJson);
            addKeyValueToJson("property-type", propdef.getPacKeyword(),propJson);

            PropertyDefinitionOptions options = propdef.getOptions().get();
            // The options object is cast to the class matching getType(); options of another class
            // throw a ClassCastException.
            switch(propdef.getType()) {
                case TEXT:
                    processTextPropertyDefinitionOptions(propdef, (TextPropertyDefinitionOptions) options, propJson);
                    break;
                case TEXT_AREA:
                    processTextAreaPropertyDefinitionOptions(propdef, (TextAreaPropertyDefinitionOptions) options, propJson);
                    break;
                case SECURE:
                    processSecurePropertyDefinitionOptions(propdef, (SecurePropertyDefinitionOptions) options, propJson);
                    break;
                case CHECKBOX:
                    processCheckboxPropertyDefinitionOptions(propdef, (CheckboxPropertyDefinitionOptions) options, propJson);
                    break;
                case DATE_TIME:
                    processDateTimePropertyDefinitionOptions(propdef, (DateTimePropertyDefinitionOptions) options, propJson);
                    break;
                case MULTI_SELECT:
                    processMultiSelectPropertyDefinitionOptions(propdef, (MultiSelectPropertyDefinitionOptions) options, propJson);
                    break;
                case SELECT:
                    processSelectPropertyDefinitionOptions(propdef, (SelectPropertyDefinitionOptions) options, propJson);
                    break;
                default:
                    // A type with no case here stops the conversion with an unchecked exception.
                    throw new RuntimeException("unimplemented propdef type: "+propdef.getType());
            }
        }
    }

    protected void processTextPropertyDefinitionOptions(
        PropertyDefinition propdef, TextPropertyDefinitionOptions options, JSONObject propJson) {
        // Common options are written first, then the escaped default when present.
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        options.getDefaultValue().ifPresent(value ->
            addKeyValueToJson("default", value.escape(), propJson));
    }

    protected void processTextAreaPropertyDefinitionOptions(
        PropertyDefinition propdef, TextAreaPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        options.getDefaultValue().ifPresent(value -> addKeyValueToJson("default", value.escape(), propJson));
    }

    protected void processSecurePropertyDefinitionOptions(
        PropertyDefinition propdef, SecurePropertyDefinitionOptions options,
        JSONObject propJson) {
        // This two-argument call resolves to the overload further down that writes label,
        // description and required but never 'pattern'.
        options.getCommonOptions().ifPresent(option -> processSecurePropertyDefinitionOptions(option, propJson));
        options.getDefaultValue().ifPresent(value -> addKeyValueToJson("default", value.escape(), propJson));
    }

    protected void processCheckboxPropertyDefinitionOptions(
        PropertyDefinition propdef, CheckboxPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        // The checkbox default is written unconditionally, unlike the Optional defaults of the
        // other types.
        addKeyValueToJson("default", options.getDefaultValue(), propJson);
    }

    protected void processDateTimePropertyDefinitionOptions(
        PropertyDefinition propdef, DateTimePropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getCommonOptions().ifPresent(option -> processCommonPropertyDefinitionOptions(option, propJson));
        // Date-time defaults are stored as formatted text, not as the raw instant.
        options.getDefaultValue().ifPresent(value ->
            addKeyValueToJson("default",getReadableDateTimeFromEpoch(value), propJson));
    }

    /**
     * Formats in the JVM's default zone, so one instant can give different text on hosts in
     * different zones; seconds are dropped, for example 14:05:59 local time prints as 14:05.
     */
    protected String getReadableDateTimeFromEpoch(Instant instant) {
        // Convert the Instant to a LocalDateTime using the system default zone
        LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
        // Define the desired format: "dd/MM/yyyy HH:mm"
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        // Format the dateTime as a string
        return dateTime.format(formatter);
    }

    protected void processSelectPropertyDefinitionOptions(
        PropertyDefinition propdef, SelectPropertyDefinitionOptions options,
        JSONObject propJson) {
        // The single default is handed to DefaultValueSelector, which the shared multi-valued
        // writer applies to every value through selectIfDefault.
        DefaultValueSelector selector = new DefaultValueSelector(options.getDefaultValue());
        processMultiValuedPropertyDefinitionOptions(options, selector, propJson);
    }

    protected void processMultiSelectPropertyDefinitionOptions(
        PropertyDefinition propdef, MultiSelectPropertyDefinitionOptions options,
        JSONObject propJson) {
        // Same path as a single select, but with the list of default values.
        DefaultValueSelector selector = new DefaultValueSelector(options.getDefaultValues());
        processMultiValuedPropertyDefinitionOptions(options, selector, propJson);
    }

    protected void processMultiValuedPropertyDefinitionOptions(
        MultiValuedPropertyDefinitionOptions options, DefaultValueSelector selector,
        JSONObject propJson) {
        // The 'values' array is attached first and then filled in option order, one object per
        // value.
        JSONArray jsonArray = new JSONArray();
        addKeyValueToJson("values", jsonArray, propJson);
        // Each raw value is wrapped with a selected flag and passed through
        // selector.selectIfDefault before it is written.
        options.getValues().stream()
            .map(SelectPropertyValueWithSelectedFlag::new)
            .map(selector::selectIfDefault)
            .forEach(value -> {
                JSONObject multiValueJson = new JSONObject();
                jsonArray.put(multiValueJson);
                processSelectPropertyValueWithSelectedFlag(value, multiValueJson);
            });
        // Common options are added after the values, whereas the text-like types write them first.
        options.getCommonOptions().ifPresent(commons -> processCommonPropertyDefinitionOptions(commons, propJson));
    }

    protected void processSelectPropertyValueWithSelectedFlag(
        SelectPropertyValueWithSelectedFlag value, JSONObject propJson) {
        // Label and selected are written only when they carry something, so an unselected value
        // without a label becomes an object with only 'value'.
        final boolean hasLabel = value.getLabel().isPresent();
        final boolean isSelected = value.isSelected();
        if(hasLabel) {
            addKeyValueToJson("label", value.getLabel().get().escape(),propJson);
        }
        if(isSelected) {
            addKeyValueToJson("selected", true,propJson);
        }
        addKeyValueToJson("value", value.getValue().escape(),propJson);
    }

    protected void processCommonPropertyDefinitionOptions(CommonPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getLabel().ifPresent(label -> addKeyValueToJson("label", label.escape(),propJson));
        options.getDescription().ifPresent(description -> addKeyValueToJson("description",description.escape(),propJson));
        options.getPattern().ifPresent(pattern -> addKeyValueToJson("pattern", pattern.escape(),propJson));
        // 'required' appears only when true, so its absence is the only sign of false.
        if(options.isRequired()) {
            addKeyValueToJson("required", options.isRequired(),propJson);
        }
    }

    /**
     * Same as processCommonPropertyDefinitionOptions but without 'pattern'; the secure property
     * writer calls this one.
     */
    protected void processSecurePropertyDefinitionOptions(CommonPropertyDefinitionOptions options,
        JSONObject propJson) {
        options.getLabel().ifPresent(label -> addKeyValueToJson("label", label.escape(),propJson));
        options.getDescription().ifPresent(description -> addKeyValueToJson("description",description.escape(),propJson));
        if(options.isRequired()) {
            addKeyValueToJson("required", options.isRequired(),propJson);
        }
    }

    protected void processJoinStep(JoinStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        // A join routes through a bare 'on' object holding 'start' and 'finish' directly, with no
        // event-keyword level and no action group.
        JSONObject events = new JSONObject();
        addKeyValueToJson("on", events,stepJson);
        appendStepActions(step.getActions(), events);
    }

    /**
     * The start step writes its targets straight into its own "start" array, without an "on"
     * object; a finish is written there as the name "finish".
     */
    protected void processStartStep(StartStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step,stepJson);
        appendStepType(step, stepJson);
        JSONArray startSteps = new JSONArray();
        // Target values are added in action order.
        step.getActions().forEach(action -> startSteps.put(action.getTarget().getValue()));
        addKeyValueToJson("start", startSteps, stepJson);
    }

    /**
     * No JSON entry is made for finish steps; other steps reach them through the 'finish' key
     * written by appendStepActions.
     */
    protected void processFinishStep(FinishStep step) {
        // intentionally empty
    }

    protected void appendProperties(PropertyContainer container, JSONObject stepJson) {
        JSONObject propertyJson = new JSONObject();
        try {
            // 'properties' is always written, as an empty object when the container has none.
            stepJson.put("properties", propertyJson);
            container.getProperties().forEach(property -> {
              // Keys are escaped property names and values are raw expression values; a repeated
              // name keeps only the last expression.
              addKeyValueToJson(property.getName().escape(), property.getExpression().getValue(), propertyJson);
            });
        } catch(JSONException e) {
            throw new RuntimeException(e);
        }
    }

    protected void appendStepStart(Step step, JSONObject stepJson) {
        // Any step whose keyword is 'start' is keyed 'start' regardless of its name; others use
        // their raw name value, so two steps with the same name in one container leave only the
        // later one.
        String stepName = step.getPacStepKeyword().equals("start") ? "start" : step.getName().getValue();
        // The step object is registered empty and filled by the caller afterward, which relies on
        // later puts reaching this same object.
        if(inNestedContainer) {
            addKeyValueToJson(stepName,stepJson, nestedProcessInForEachJson);
        } else {
            addKeyValueToJson(stepName,stepJson, rootJson);
        }
    }

    protected void appendActionGroup(ActionGroupStep step, JSONObject stepJson) {
        ActionGroup group = step.getActionGroup();

        // 'on' is added even when the group has no events, leaving an empty object.
        JSONObject nextStepsJson = new JSONObject();
        try {
            stepJson.put("on", nextStepsJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Success, failure and complete each add an entry keyed by their event keyword; if two
        // share a keyword, the later one replaces the earlier.
        group.getActionsOnSuccess().ifPresent(actions ->
            appendActions(actions, nextStepsJson));

        group.getActionsOnFailure().ifPresent(actions ->
            appendActions(actions, nextStepsJson));

        group.getActionsOnComplete().ifPresent(actions ->
            appendActions(actions, nextStepsJson));
    }

    /**
     * Adds one event entry under nextStepsJson and fills it with that event's routing through
     * appendStepActions.
     */
    protected void appendActions(ActionsOnEvent actions, JSONObject nextStepsJson) {
        JSONObject nextStepConditionsJson = new JSONObject();
        try {
            nextStepsJson.put(actions.getEvent().getPacKeyword(), nextStepConditionsJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        appendStepActions(actions.getActions(), nextStepConditionsJson);
    }

    protected void appendStepActions(List<StepAction> stepActions, JSONObject eventJson) {
        JSONArray startSteps = new JSONArray();
        // Finish actions set 'finish' to an empty string once, however many there are, while start
        // targets collect in order; for example, start A, finish, start B gives 'finish' plus a
        // 'start' array of A and B.
        for(StepAction action: stepActions) {
            if(action instanceof StepActionFinish) {
                addKeyValueToJson("finish", "", eventJson);
            } else if (action instanceof StepActionStart) {
                startSteps.put(action.getTarget().getValue());
            } else {
                // Any other action kind stops the conversion.
                throw new RuntimeException("unimplemented action: "+action.getClass().getName());
            }
        }
        // No 'start' key is written when only finish actions exist.
        if(startSteps.length() > 0) {
            addKeyValueToJson("start", startSteps, eventJson);
        }
    }

    /**
     * Wraps any exception from put, such as a JSONException, in an unchecked exception, so the
     * lambdas above can call it without try blocks.
     */
    protected void addKeyValueToJson(String key, Object value, JSONObject json) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
