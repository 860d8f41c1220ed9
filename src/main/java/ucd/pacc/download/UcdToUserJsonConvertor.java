/*
 * Converts a parsed process step graph into one JSON object that maps each step's name to an
 * object holding its type, its step-specific fields and an "on" map of the steps that follow.
 * StepGraphProcessor calls the overridden hooks here: processStep picks a builder by step type,
 * and each builder attaches a new object to the tree through appendStepStart before filling it.
 * For-each steps are built in processStepStart and processStepEnd instead. They open a
 * "child-process" object that receives the following steps while inNestedContainer is set, and a
 * stack returns to the enclosing for-each when one closes. Tag names and plugin post-processing
 * scripts are fetched from the server through ServerDataGetter while the tree is built.
 */
package ucd.pacc.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import ucd.pacc.model.ComponentRunComponentProcessStep;
import ucd.pacc.model.ComponentStep;
import ucd.pacc.model.DeployingUserTaskApprovalRestriction;
import ucd.pacc.model.FinishStep;
import ucd.pacc.model.ForEachAgentStep;
import ucd.pacc.model.ForEachResourceTagStep;
import ucd.pacc.model.GenericManualTaskStep;
import ucd.pacc.model.IdentityBasedTaskApprovalRestriction;
import ucd.pacc.model.InventoryStep;
import ucd.pacc.model.JoinStep;
import ucd.pacc.model.MultiComponentStep;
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
import ucd.pacc.model.SetFinalProcessStatusStep;
import ucd.pacc.model.StartStep;
import ucd.pacc.model.Step;
import ucd.pacc.model.StepAction;
import ucd.pacc.model.StepActionFinish;
import ucd.pacc.model.StepActionStart;
import ucd.pacc.model.Stringish;
import ucd.pacc.model.SwitchStep;
import ucd.pacc.model.TaskApprovalRestriction;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.ErrorHandler;
import ucd.pacc.util.StepGraphProcessor;
import ucd.pacc.util.Util;

/**
 * Holds mutable traversal state (the current for-each, its child process and the stack), and
 * createNestedInstance hands nested graphs this same instance, so all of them write into the one
 * rootJson made by the constructor.
 */
class UcdToUserJsonConvertor extends StepGraphProcessor<UcdToUserJsonConvertor> {
    /**
     * Top-level object that receives each step not enclosed by a for-each, keyed by step name or
     * "start".
     */
    private final JSONObject rootJson;
    /**
     * True while the steps of a for-each's child process are visited. While it is set,
     * appendStepStart targets nestedProcessInForEachJson instead of rootJson.
     */
    boolean inNestedContainer = false;
    /**
     * Object of the for-each step currently open; its "on" map is filled only when that step ends.
     */
    private JSONObject forEachStepJson;
    /**
     * The "child-process" object inside forEachStepJson; appendStepStart puts steps here instead
     * of into rootJson while inNestedContainer is true.
     */
    private JSONObject nestedProcessInForEachJson;
    /**
     * The for-each steps that enclose the current one, innermost first, so that each end returns
     * to its parent.
     */
    private final Deque<JSONObject> enclosingForEachJsons = new ArrayDeque<>();


    UcdToUserJsonConvertor() {
        this.rootJson = new JSONObject();
    }


    /**
     * Returns the same root object that was filled in place during the traversal, with every step
     * and nested child process already attached.
     */
    public JSONObject getProcessJson() {
        checkExecuted();
        return rootJson;
    }

    /**
     * The first matching instanceof wins, so a type that extends a later one must stay above it;
     * for example, GenericManualTaskStep is tested before AbstractManualTaskStep, so a step that
     * is both takes the generic path. Any step type not listed stops the conversion with a
     * RuntimeException.
     */
    @Override
    protected void processStep(Step step) throws ParseException {
        if (step instanceof ForEachResourceTagStep) {
            processForEachResourceTagStep((ForEachResourceTagStep) step);
        } else if (step instanceof ForEachAgentStep) {
            processForEachAgentStep((ForEachAgentStep) step);
        } else if (step instanceof PluginStep) {
            processPluginStep((PluginStep) step);
        } else if (step instanceof AcquireLockStep) {
            processAcquireLockStep((AcquireLockStep) step);
        } else if (step instanceof ReleaseLockStep) {
            processReleaseLockStep((ReleaseLockStep) step);
        } else if (step instanceof SetFinalProcessStatusStep) {
            processSetFinalStatusStep((SetFinalProcessStatusStep)step);
        } else if (step instanceof AddInventoryStatusStep) {
            processAddInventoryStatusStep((AddInventoryStatusStep)step);
        } else if (step instanceof RemoveInventoryStatusStep) {
            processRemoveInventoryStatusStep((RemoveInventoryStatusStep)step);
        } else if (step instanceof AddProcessWarningStep) {
               processAddProcessWarningStep((AddProcessWarningStep)step);
        } else if (step instanceof RunGenericProcessStep) {
            processRunGenericProcessStep((RunGenericProcessStep)step);
        } else if (step instanceof ComponentRunComponentProcessStep) {
            processComponentRunComponentProcessStep((ComponentRunComponentProcessStep) step);
        } else if (step instanceof GenericManualTaskStep) {
            processGenericManualTaskStep((GenericManualTaskStep)step);
        } else if (step instanceof AbstractManualTaskStep) {
            processAbstractManualTaskStep((AbstractManualTaskStep)step);
        } else if (step instanceof SwitchStep) {
            processSwitchStep((SwitchStep) step);
        } else if (step instanceof JoinStep ) {
            processJoinStep((JoinStep) step);
        } else if (step instanceof FinishStep) {
            processFinishStep((FinishStep) step);
        } else if (step instanceof StartStep) {
            processStartStep((StartStep) step);
        } else if (step instanceof AppProcessStep) {
            processAppProcessStep((AppProcessStep) step);
        } else {
            throw new RuntimeException("unimplemented step: " + step.getClass().getName());
        }
    }

    /**
     * Nested step graphs reuse this same instance, so their steps land in the same JSON tree.
     * Whether a step goes to the root or into a for-each child process is decided by
     * inNestedContainer in appendStepStart.
     */
    @Override
    protected UcdToUserJsonConvertor createNestedInstance() throws ParseException {
        return this;
    }

    /**
     * Runs before a step's own processing. For a nested for-each, the trace is: the outer start
     * pushes nothing (not nested yet); the inner start pushes the outer's JSON before the inner
     * one replaces forEachStepJson.
     */
    @Override
    protected void processStepStart(Step step) throws ParseException {
        if (inNestedContainer) {
            // Only the for-each object is saved; processStepEnd rebuilds its child process from
            // the "child-process" key, so every for-each object must carry that key.
            enclosingForEachJsons.push(forEachStepJson);
        }
        if (step instanceof ForEachResourceTagStep) {
            processForEachResourceTagStepStart((ForEachResourceTagStep) step);
        } else if (step instanceof ForEachAgentStep) {
            processForEachAgentStepStart((ForEachAgentStep) step);
        }
    }

    /**
     * Continuing the trace: the inner end writes the inner's "on" map and clears the flag, then
     * the pop here makes the outer's child process the target again. The outer end then clears the
     * flag with an empty stack, so following steps go to rootJson.
     */
    @Override
    protected void processStepEnd(Step step) throws ParseException {
        if (step instanceof ForEachResourceTagStep) {
            processForEachResourceTagStepEnd((ForEachResourceTagStep) step);
        } else if (step instanceof ForEachAgentStep) {
            processForEachAgentStepEnd((ForEachAgentStep) step);
        }
        // Restoring the flag is needed because the type-specific end always clears it, even when
        // an enclosing for-each is still open.
        if (!enclosingForEachJsons.isEmpty()) {
            forEachStepJson = enclosingForEachJsons.pop();
            nestedProcessInForEachJson = forEachStepJson.optJSONObject("child-process");
            inNestedContainer = true;
        }
    }

    /**
     * A finish step gets no entry of its own; it appears only as a "finish" key in other steps'
     * actions.
     */
    protected void processFinishStep(FinishStep step) {
    }

    /**
     * A start's finish is read back as the name "finish" in its "start" array.
     */
    protected void processStartStep(StartStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        JSONArray startSteps = new JSONArray();
        // Unlike appendStepActions, every action's target value goes into one array, with no check
        // of the action's type.
        step.getActions().forEach(action -> startSteps.put(action.getTarget().getValue()));
        addKeyValueToJson("start", startSteps, stepJson);
    }

    /**
     * Here the actions go straight into "on", with no event keyword level between, unlike
     * appendActionGroup.
     */
    protected void processJoinStep(JoinStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        JSONObject events = new JSONObject();
        addKeyValueToJson("on", events, stepJson);
        appendStepActions(step.getActions(), events);
    }

    /**
     * Each definition becomes its own object in the array. Without options it is a single pair,
     * the unescaped name mapped to the type keyword; with options it gets "property-name" and
     * "property-type", and PropertyDefinitionToUserJsonConvertor adds the option fields to the
     * same object.
     */
    protected void processPropertyDefinition(PropertyDefinition propdef, JSONArray jsonArray) {
        JSONObject propJson = new JSONObject();
        // Added to the array before it is filled; the later puts still appear because the array
        // holds this object.
        jsonArray.put(propJson);
        if (!propdef.getOptions().isPresent()) {
            addKeyValueToJson(propdef.getName().getValue(), propdef.getPacKeyword(), propJson);
            return;
        }
        addKeyValueToJson("property-name", propdef.getName().escape(), propJson);
        addKeyValueToJson("property-type", propdef.getPacKeyword(), propJson);
        PropertyDefinitionOptions options = propdef.getOptions().get();
        PropertyDefinitionToUserJsonConvertor propBuilder = new PropertyDefinitionToUserJsonConvertor();
        propBuilder.addAppropriatePropertyTypeDefinitionToUserJson(propdef, options,propJson);
    }

    /**
     * Both branches write the same escaped role under "role", so the output is the same whether or
     * not a resource type is present.
     */
    protected void processRoleRestriction(RoleRestriction restriction, JSONObject jsonObject) {
        Util.ifPresentOrElse(restriction.getResourceType(),
                type -> addKeyValueToJson("role", restriction.getRole().escape(), jsonObject),
                () -> addKeyValueToJson("role", restriction.getRole().escape(), jsonObject));
    }

    /**
     * The key is written even for an empty list, giving an empty array; for example, users alice
     * and bob with no groups gives "users": ["alice","bob"] and "groups": [].
     */
    protected void processIdentityList(List<? extends Stringish> identities, String restrictionCandidate, JSONObject jsonObject) {
        JSONArray jsonArray = new JSONArray();
        if(!identities.isEmpty()) {
            identities.forEach(identity -> jsonArray.put(identity.escape()));
        }
        addKeyValueToJson(restrictionCandidate, jsonArray, jsonObject);
    }

    /**
     * Builds the "restrict-approval-to" object for generic manual tasks: a deploying-user
     * restriction becomes {"deploying-user": ""}, and an identity-based one becomes {"identities":
     * {"users": [...], "groups": [...]}}.
     */
    protected void processGenericProcessTaskApprovalRestriction(TaskApprovalRestriction approvalRestriction, JSONObject stepJson) {
        JSONObject restrictionJson = new JSONObject();
        if(approvalRestriction instanceof DeployingUserTaskApprovalRestriction) {
            addKeyValueToJson("deploying-user", "", restrictionJson);
        } else if(approvalRestriction instanceof IdentityBasedTaskApprovalRestriction) {
            IdentityBasedTaskApprovalRestriction identityBasedApprovalRestriction = (IdentityBasedTaskApprovalRestriction) approvalRestriction;
            JSONObject identitiesJson = new JSONObject();
            addKeyValueToJson("identities", identitiesJson, restrictionJson);
            processIdentityList(identityBasedApprovalRestriction.getUsers(), "users", identitiesJson );
            processIdentityList(identityBasedApprovalRestriction.getGroups(), "groups", identitiesJson);
        } else {
            // Any other restriction type, including role-based or any-user, stops the conversion
            // here, unlike processTaskApprovalRestriction, which accepts those types.
            throw new RuntimeException("unimplemented restriction type: " + approvalRestriction.getClass().getName());

        }
        addKeyValueToJson("restrict-approval-to", restrictionJson, stepJson);
    }

    /**
     * Writes "deployingUserOnly" on the step and always writes "roleRestrictionData". Any-user
     * gives false with an empty role list, deploying-user gives true with an empty list, and
     * role-based gives false with "contextType" and the role values (roles ops and dev give
     * ["ops","dev"]). Identity-based and any other type leave "deployingUserOnly" out and the role
     * data empty.
     */
    private void processTaskApprovalRestriction(TaskApprovalRestriction approvalRestriction, JSONObject stepJson) {
        JSONObject roleRestrictionData = new JSONObject();

        if(approvalRestriction instanceof AnyUserTaskApprovalRestriction) {
           addKeyValueToJson("deployingUserOnly", false, stepJson);
           addKeyValueToJson("roleRestrictions", new JSONArray(), roleRestrictionData);
        } else if (approvalRestriction instanceof DeployingUserTaskApprovalRestriction) {
            addKeyValueToJson("deployingUserOnly", true, stepJson);
            addKeyValueToJson("roleRestrictions", new JSONArray(), roleRestrictionData);
        } else if (approvalRestriction instanceof IdentityBasedTaskApprovalRestriction) {
            // identity-based restrictions add no role restriction data
        } else if (approvalRestriction instanceof RoleBasedTaskApprovalRestriction) {
            RoleBasedTaskApprovalRestriction roleBasedApprovalRestriction = (RoleBasedTaskApprovalRestriction) approvalRestriction;
            addKeyValueToJson("contextType", roleBasedApprovalRestriction.getJsonKeyword(), roleRestrictionData);
            JSONArray roleRestrictions = new JSONArray();
            roleBasedApprovalRestriction.getRestrictions().forEach(restriction -> roleRestrictions.put(restriction.getRole().getValue()));
            addKeyValueToJson("roleRestrictions", roleRestrictions, roleRestrictionData);
            addKeyValueToJson("deployingUserOnly", false, stepJson);

        }
        addKeyValueToJson("roleRestrictionData", roleRestrictionData, stepJson);
    }


    /**
     * Builds a manual task step with role-style approval data; the "property-definition" key
     * appears only when the step has definitions.
     */
    protected void processAbstractManualTaskStep(AbstractManualTaskStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        processTaskApprovalRestriction(step.getApprovalRestriction(), stepJson);
        step.getNotificationTemplate().ifPresent(template -> addKeyValueToJson("notification-template", template.escape(), stepJson));
        if (!step.getPropertyDefinitions().isEmpty()) {
            JSONArray propDefinitionArray = new JSONArray();
            addKeyValueToJson("property-definition", propDefinitionArray, stepJson);
            step.getPropertyDefinitions().forEach(propDef ->
                processPropertyDefinition(propDef, propDefinitionArray)
            );
        }
        appendActionGroup(step,stepJson);
    }


    /**
     * Builds a generic manual task step with an identity-style "restrict-approval-to" object;
     * "comment-required" is always written, while the template and prompt appear only when
     * present.
     */
    protected void processGenericManualTaskStep(GenericManualTaskStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        processGenericProcessTaskApprovalRestriction(step.getApprovalRestriction(), stepJson);
        step.getNotificationTemplate().ifPresent(template -> addKeyValueToJson("notification-template", template.escape(), stepJson));
        addKeyValueToJson("comment-required", step.isCommentRequired(), stepJson);
        step.getCommentPrompt().ifPresent(prompt -> addKeyValueToJson("comment-prompt", prompt.escape(), stepJson));
        if (!step.getPropertyDefinitions().isEmpty()) {
            JSONArray propDefinitionArray = new JSONArray();
            addKeyValueToJson("property-definition", propDefinitionArray, stepJson);
            step.getPropertyDefinitions().forEach(propDef ->
                    processPropertyDefinition(propDef, propDefinitionArray)
            );
        }
        appendActionGroup(step,stepJson);
    }

    /**
     * Each match value becomes a key in "case" that maps to that case's actions; the default case
     * is stored under "DEFAULT".
     */
    protected void processSwitchStep(SwitchStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("evaluate", step.getExpression().escape(), stepJson);
        JSONObject switchCases = new JSONObject();
        addKeyValueToJson("case", switchCases, stepJson);
        for (SwitchStep.SwitchStepMatchCase kase: step.getMatchCases()) {
            JSONObject eventJson = new JSONObject();
            appendCaseActions(kase.getActions(), eventJson);
            addKeyValueToJson(kase.getMatch().getValue(), eventJson, switchCases);
        }
        // The default is put after the match cases, so a match whose value is the text DEFAULT is
        // replaced by the default case's actions.
        step.getDefaultCase().ifPresent(defaultCase -> {
            JSONObject defaultEventJson = new JSONObject();
            appendCaseActions(defaultCase.getActions(), defaultEventJson);
            addKeyValueToJson("DEFAULT", defaultEventJson, switchCases);
        });
    }

    /**
     * A case's finish is read back as a non-empty array, not as the "finish" string of an event.
     */
    private void appendCaseActions(List<StepAction> actions, JSONObject caseJson) {
        appendStepActions(actions, caseJson);
        // appendStepActions wrote finish as "", and this put overwrites it under the same key; for
        // example, actions [finish, start X] end as {"finish": [""], "start": ["X"]}.
        if (caseJson.has("finish")) {
            addKeyValueToJson("finish", new JSONArray().put(""), caseJson);
        }
    }

    /**
     * The component process name is written escaped, then the step's properties and action group
     * are added.
     */
    protected void processComponentRunComponentProcessStep(ComponentRunComponentProcessStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("process", step.getProcess().escape(), stepJson);
        appendProperties(step, stepJson);
        appendActionGroup(step,stepJson);
    }


    /**
     * "ignore-child-warnings" is always written; "resource-path" is written only when a path is
     * present.
     */
    protected void processRunGenericProcessStep(RunGenericProcessStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("process", step.getProcess().escape(), stepJson);
        step.getResourcePath().ifPresent(path -> addKeyValueToJson("resource-path", path.escape(), stepJson));
        addKeyValueToJson("ignore-child-warnings", step.isIgnoreChildWarnings(), stepJson);
        appendProperties(step, stepJson);
        appendActionGroup(step,stepJson);
    }

    /**
     * The warning text is stored escaped under "message".
     */
    protected void processAddProcessWarningStep(AddProcessWarningStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("message", step.getWarning().escape(), stepJson);
        appendActionGroup(step,stepJson);
    }

    /**
     * The status is stored escaped under "status"; this has the same shape as
     * processRemoveInventoryStatusStep and differs only in the type that appendStepType writes.
     */
    protected void processAddInventoryStatusStep(AddInventoryStatusStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("status", step.getStatus().escape(), stepJson );
        appendActionGroup(step,stepJson);
    }

    protected void processRemoveInventoryStatusStep(RemoveInventoryStatusStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("status", step.getStatus().escape(), stepJson);
        appendActionGroup(step,stepJson);
    }

    /**
     * Here the status is written as its keyword, not as an escaped string.
     */
    protected void processSetFinalStatusStep(SetFinalProcessStatusStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("status", step.getStatus().getPacKeyword(), stepJson);
        appendActionGroup(step, stepJson);
    }

    /**
     * The type is a fixed literal rather than the step's keyword from appendStepType.
     */
    protected void processAcquireLockStep (AcquireLockStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        addKeyValueToJson("type", "acquire-lock", stepJson);
        addKeyValueToJson("lock", step.getLock().escape(), stepJson );
        appendActionGroup(step, stepJson);
    }

    /**
     * The type is a fixed literal, as in processAcquireLockStep.
     */
    protected void processReleaseLockStep (ReleaseLockStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        addKeyValueToJson("type", "release-lock", stepJson);
        addKeyValueToJson("lock", step.getLock().escape(), stepJson );
        appendActionGroup(step, stepJson);
    }

    protected void processPluginStep(PluginStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        addKeyValueToJson("plugin", step.getPlugin().escape(), stepJson);
        addKeyValueToJson("command", step.getCommand().escape(), stepJson);
        // The server is called only for a non-null, non-empty post-processing name; otherwise no
        // "postProcessingScript" key is written.
        if(step.getPostProcessingPropertyName() != null && !(step.getPostProcessingPropertyName().isEmpty())) {
            ServerDataGetter dataGetter = ServerDataGetter.getDataGetter();
            String scriptContent;
            try {
                // The name is URL-encoded so that it fits in the query string; for example, a name
                // with a space, "my script", is sent as script=my+script.
                String scriptUrl = "/cli/postProcessingScript/script?script="
                        + URLEncoder.encode(step.getPostProcessingPropertyName(), "UTF-8");
                scriptContent = dataGetter.getDataFromServer(scriptUrl);
                JSONObject postProcessingObj = PostProcessingBodyGetter.getFinalContent(scriptContent);
                addKeyValueToJson("postProcessingScript", postProcessingObj, stepJson);
            } catch (ServerDataGetter.MissingDataException | JSONException | UnsupportedEncodingException e) {
                // Any failure to fetch, parse or encode the script is handed to
                // ErrorHandler.printErrorAndExit, with the step name in the message.
                ErrorHandler.printErrorAndExit("Unable to get Postprocessing information for step " + step.getName());
            }
        }
        step.getWorkingDirectory().ifPresent(dir -> addKeyValueToJson("working-directory", dir.escape(), stepJson));
        step.getPreconditionScript().ifPresent(script -> addKeyValueToJson("precondition-script", script.escape(), stepJson));
        appendProperties(step, stepJson);
        appendActionGroup(step, stepJson);
    }

    /**
     * Fetches the whole tag list at url on each call, so each tag lookup is a separate server
     * request. A missing response or malformed JSON becomes a RuntimeException instead of a
     * checked exception.
     */
    private String getTagName(String url, String tag) {
        ServerDataGetter dataGetter = ServerDataGetter.getDataGetter();
        String response;
        try {
            response = dataGetter.getDataFromServer(url);
        } catch (ServerDataGetter.MissingDataException e) {
            throw new RuntimeException(e);
        }
        String tagName;
        try {
            tagName = getTagNameFromResponse(response, tag);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return tagName;
    }

    /**
     * The response must be a JSON array of objects, each with "id" and "name"; an element without
     * them throws JSONException. The first element whose id equals tagId gives the name.
     */
    private String getTagNameFromResponse(String response, String tagId) throws JSONException {
        JSONArray tagArr = new JSONArray(response);
        for (int i = 0; i < tagArr.length(); i++) {
            JSONObject tagObj = tagArr.getJSONObject(i);
            if(tagObj.getString("id").equals(tagId)) {
                return tagObj.getString("name");
            }
        }
        // No tag with that id was found; callers write this null value as the tag name.
        return null;
    }

  /**
   * The instanceof checks below are not exclusive: a step that implements several of these types
   * gets every matching set of keys, in the order shown.
   */
  protected void processAppProcessStep(AppProcessStep step) {
        JSONObject stepJson = new JSONObject();
        appendStepStart(step, stepJson);
        appendStepType(step, stepJson);
        // Only the component key depends on ComponentStep, and it is written before "process".
        if (step instanceof ComponentStep) {
            ComponentStep componentStep = (ComponentStep) step;
            addKeyValueToJson("component", componentStep.getComponent().escape(), stepJson);
        }
        addKeyValueToJson("process", step.getProcess().escape(), stepJson);
        if (step instanceof AppRemovalProcessStep) {
            AppRemovalProcessStep<?> removalStep = (AppRemovalProcessStep)step;
            addKeyValueToJson(removalStep.getPacRemovalTypeKeyword(), removalStep.getRemovalType().getPacKeyword(), stepJson);
        }
        if (step instanceof InventoryStep) {
            InventoryStep inventoryStep = (InventoryStep)step;
            addKeyValueToJson(inventoryStep.getPacTargetInventoryStatusKeyword(), inventoryStep.getTargetInventoryStatus().escape(), stepJson);
        }
        // A component tag is sent to the lookup as an id, and the tag's name is written.
        if (step instanceof MultiComponentStep) {
            MultiComponentStep multiStep = (MultiComponentStep) step;
            multiStep.getByComponentTag().ifPresent(tag -> {
                String tagName = getTagName("/cli/tags?objectType=Component", tag.escape());
                addKeyValueToJson("select-components-by-tag", tagName, stepJson);
            });
        }
        if (step instanceof ResourceStep ) {
            ResourceStep resourceStep = (ResourceStep)step;
            resourceStep.getByResourceTag().ifPresent(tag -> {
                String tagName = getTagName("/cli/tags?objectType=Resource", tag.escape());
                addKeyValueToJson("select-resources-by-tag", tagName, stepJson);
            });
        }
        // The changed-component selection is written only when present: the escaped component
        // names and the mode keyword, nested under "select-resources-by-changed-component-list".
        if (step instanceof ApplicationRunComponentProcessStep) {
            ApplicationRunComponentProcessStep procStep = (ApplicationRunComponentProcessStep) step;
            procStep.getByChangedComponent().ifPresent(changes -> {
                JSONObject componentSelectionCriteria = new JSONObject();
                addKeyValueToJson("select-resources-by-changed-component-list", componentSelectionCriteria, stepJson);
                JSONArray components = new JSONArray();
                changes.getComponents().stream().map(Stringish::escape).forEach(components::put);
                addKeyValueToJson("components", components, componentSelectionCriteria);
                addKeyValueToJson("select-resources", changes.getMode().getPacKeyword(), componentSelectionCriteria);
            });
        }
            // Same nesting pattern, but the criteria object may hold a component tag name resolved
            // through the Component tag list, plus the mode keyword.
            if (step instanceof RunOperationalProcessForMultipleComponentsStep) {
            RunOperationalProcessForMultipleComponentsStep procStep = (RunOperationalProcessForMultipleComponentsStep) step;
            procStep.getByChangedComponent().ifPresent(changes -> {
                JSONObject componentResourceTagSelectionCriteria = new JSONObject();
                addKeyValueToJson("select-resources-by-changed-component-tag", componentResourceTagSelectionCriteria, stepJson);
                changes.getByComponentTag().ifPresent(tag -> {
                    String tagName = getTagName("/cli/tags?objectType=Component", tag.escape());
                    addKeyValueToJson("select-components-by-tag",tagName, componentResourceTagSelectionCriteria);
                });
                addKeyValueToJson("select-resources", changes.getMode().getPacKeyword(), componentResourceTagSelectionCriteria);
            });
        }

        // These two flags and "max-concurrent-processes" are written for every application process
        // step, whatever its subtype.
        addKeyValueToJson("fail-fast", step.isFailFast(), stepJson);
        addKeyValueToJson("ignore-child-warnings", step.isIgnoreChildWarnings(), stepJson);

        if (step instanceof RunOnFirstOnlineResourceOnlyStep) {
            RunOnFirstOnlineResourceOnlyStep firstOnlineStep = (RunOnFirstOnlineResourceOnlyStep)step;
            addKeyValueToJson("run-on-first-online-resource-only", firstOnlineStep.isRunOnFirstOnlineResourceOnly(), stepJson);
        }
        // Written as the raw value object; "max-concurrent-components" follows only for
        // multi-component steps.
        addKeyValueToJson("max-concurrent-processes", step.getMaxConcurrentProcesses().getValue(), stepJson);

        if (step instanceof MultiComponentStep) {
            MultiComponentStep multiStep = (MultiComponentStep) step;
            addKeyValueToJson("max-concurrent-components", multiStep.getMaxConcurrentComponents().getValue(), stepJson);
        }
        step.getPreconditionScript().ifPresent(script -> addKeyValueToJson("precondition-script", script, stepJson));
        if (step instanceof PropertyContainer) {
            appendProperties((PropertyContainer) step, stepJson);
        }
        appendActionGroup(step, stepJson);
    }

    /**
     * A for-each step adds nothing at this point; its JSON is built in
     * processForEachResourceTagStepStart and processForEachResourceTagStepEnd.
     */
    protected void processForEachResourceTagStep(ForEachResourceTagStep step) {
    }

    protected void processForEachResourceTagStepStart(ForEachResourceTagStep step) {

        // Each for-each start replaces forEachStepJson and nestedProcessInForEachJson; its end
        // returns to the enclosing for-each, or to the root.
        forEachStepJson = new JSONObject();
        // Attached before nestedProcessInForEachJson is replaced and before the flag is set. This
        // lets a nested for-each land in the enclosing child process; reversing the order would
        // make it a child of itself.
        appendStepStart(step, forEachStepJson);
        appendStepType(step,forEachStepJson);
        nestedProcessInForEachJson = new JSONObject();
        addKeyValueToJson("child-process", nestedProcessInForEachJson, forEachStepJson);
        /*Set the flag that steps are being nested in the
        * for each step*/
        inNestedContainer = true;
        // Each tag value of length 36 is treated as an id and replaced by its name; any other
        // value passes unchanged, so "web" stays "web". A plain name that is exactly 36 characters
        // long is also looked up, and that lookup gives null when no id matches.
        JSONArray arrayOfTags = new JSONArray();
        for(ResourceTagName tag : step.getTags()) {

            String tagName = tag.getValue();
            if(tagName.length() == 36) {
                // value looks like a tag id, look up the tag name on the server
                tagName = getTagName("/cli/tags?objectType=Resource", tag.escape());
            }
            arrayOfTags.put(tagName);
        }
        addKeyValueToJson("tag", arrayOfTags, forEachStepJson);
        addKeyValueToJson("max-concurrent-tags", step.getMaxConcurrentTags().getValue(), forEachStepJson);

    }

    /**
     * The "on" map is filled only now, after the child steps, because forEachStepJson must still
     * point at this step.
     */
    protected void processForEachResourceTagStepEnd(ForEachResourceTagStep step) {
        appendActionGroup(step, forEachStepJson);
        /*Reset the inNestedContainer flag, so that the next steps are
        * added to the root JSON, or to an enclosing for-each in processStepEnd*/
        inNestedContainer = false;

    }

  /**
   * As for the resource-tag for-each, all JSON for this step is built in the start and end hooks.
   */
  protected void processForEachAgentStep(ForEachAgentStep step) {
  }

  /**
   * Mirrors processForEachResourceTagStepStart: the same attach-before-redirect order and the same
   * 36-character tag lookup, but the limit is stored under "max-concurrent-agents".
   */
  protected void processForEachAgentStepStart(ForEachAgentStep step) {
    forEachStepJson = new JSONObject();
    appendStepStart(step, forEachStepJson);
    appendStepType(step,forEachStepJson);
    nestedProcessInForEachJson = new JSONObject();
    addKeyValueToJson("child-process", nestedProcessInForEachJson, forEachStepJson);
    /*Set the flag that steps are being nested in the
     * for each step*/
    inNestedContainer = true;
    JSONArray arrayOfTags = new JSONArray();
    for(ResourceTagName tag : step.getTags()) {
      String tagName = tag.getValue();
      if(tagName.length() == 36) {
        // value looks like a tag id, look up the tag name on the server
        tagName = getTagName("/cli/tags?objectType=Resource", tag.escape());
      }
      arrayOfTags.put(tagName);
    }
    addKeyValueToJson("tag", arrayOfTags, forEachStepJson);
    addKeyValueToJson("max-concurrent-agents", step.getMaxConcurrentAgents().getValue(), forEachStepJson);
  }

  /**
   * Completes the step with its "on" map; processStepEnd then restores any enclosing for-each.
   */
  protected void processForEachAgentStepEnd(ForEachAgentStep step) {
    appendActionGroup(step, forEachStepJson);
    /*Reset the inNestedContainer flag, so that the next steps are
     * added to the root JSON, or to an enclosing for-each in processStepEnd*/
    inNestedContainer = false;

  }

    /**
     * "properties" is always written, even as an empty object; names are escaped, while
     * expressions are stored with getValue, unescaped.
     */
    protected void appendProperties(PropertyContainer container, JSONObject stepJson) {
        JSONObject propertyJson = new JSONObject();
        try {
            stepJson.put("properties", propertyJson);
            container.getProperties().forEach(
                    property -> {
                        addKeyValueToJson(
                                property.getName().escape(),
                                property.getExpression().getValue(),
                                propertyJson);
                    });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    protected void appendStepStart(Step step, JSONObject stepJson) {
        // A step whose keyword is "start" always takes the key "start", whatever its name; any
        // other step is keyed by its unescaped name. A second step with the same key in the same
        // container replaces the first.
        String stepName = (step.getPacStepKeyword().equals("start")) ? "start" : step.getName().getValue();
        // This is the only place where the nesting flag chooses between rootJson and the open
        // for-each's child process.
        if(inNestedContainer) {
            addKeyValueToJson(stepName, stepJson, nestedProcessInForEachJson);
            return;
        }
        addKeyValueToJson(stepName, stepJson, rootJson);

    }

    /**
     * The type is the step's keyword; the lock steps write their own literal instead of calling
     * this.
     */
    private void appendStepType(Step step, JSONObject stepJson) {
        try {
            stepJson.put("type", step.getPacStepKeyword());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * "on" is always written, even when the group has no actions. Success, failure and complete
     * actions each add a key named by their event keyword, in that order.
     */
    protected void appendActionGroup(ActionGroupStep step, JSONObject stepJson ) {
        ActionGroup group = step.getActionGroup();
        JSONObject nextStepsJson = new JSONObject();
        try {
            stepJson.put("on", nextStepsJson );
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        group.getActionsOnSuccess().ifPresent(actions -> appendActions(actions, nextStepsJson));
        group.getActionsOnFailure().ifPresent(actions -> appendActions(actions, nextStepsJson));
        group.getActionsOnComplete().ifPresent(actions -> appendActions(actions, nextStepsJson));
    }

    /**
     * Adds one event level, keyed by the event keyword, and fills it through appendStepActions.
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

    /**
     * Finish becomes "finish": "", and start targets are collected in order; for example, [start
     * A, finish, start B] gives {"finish": "", "start": ["A","B"]}. Any other action type throws.
     */
    protected void appendStepActions(List<StepAction> stepActions, JSONObject eventJson){
        JSONArray startSteps = new JSONArray();
        for (StepAction action : stepActions) {
            if (action instanceof StepActionFinish) {
                addKeyValueToJson("finish", "", eventJson);
            } else if (action instanceof StepActionStart) {
                startSteps.put(action.getTarget().getValue());
            } else {
                throw new RuntimeException("unimplemented action: " + action.getClass().getName());
            }
        }
        // "start" is left out when no action starts a step, so an event with only finish holds
        // just "finish".
        if (startSteps.length() > 0) {
            addKeyValueToJson("start", startSteps, eventJson);
        }
    }

    /**
     * Turns any exception from put into an unchecked one, so that the forEach and ifPresent
     * lambdas above can call this, because Java lambdas of those types cannot throw checked
     * exceptions.
     */
    protected void addKeyValueToJson(String key, Object value, JSONObject json) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



}
