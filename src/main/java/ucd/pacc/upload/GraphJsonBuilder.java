/*
 * Turns a StepGraph into one JsonObject. process builds the whole tree through createGraph, which
 * writes each step with createStep and appends its outgoing edges through addEdges, calling
 * createGraph again for any step that holds a nested graph. createStep picks a writer by the
 * step's type, then adds properties and any nested graph independently of that choice. The
 * optional comment is set beforehand and goes only on the top-level object; getJson returns the
 * result of the latest process call, or null before any call.
 */
package ucd.pacc.upload;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import ucd.pacc.model.AbstractManualTaskStep;
import ucd.pacc.model.AcquireLockStep;
import ucd.pacc.model.ActionGroup;
import ucd.pacc.model.ActionGroupStep;
import ucd.pacc.model.AddInventoryStatusStep;
import ucd.pacc.model.AddProcessWarningStep;
import ucd.pacc.model.AnyUserTaskApprovalRestriction;
import ucd.pacc.model.AppProcessStep;
import ucd.pacc.model.AppRemovalProcessStep;
import ucd.pacc.model.ApplicationRunComponentProcessStep;
import ucd.pacc.model.ComponentRunComponentProcessStep;
import ucd.pacc.model.ComponentStep;
import ucd.pacc.model.Concurrency;
import ucd.pacc.model.DeployingUserTaskApprovalRestriction;
import ucd.pacc.model.ForEachAgentStep;
import ucd.pacc.model.ForEachResourceTagStep;
import ucd.pacc.model.GenericManualTaskStep;
import ucd.pacc.model.IdentityBasedTaskApprovalRestriction;
import ucd.pacc.model.InventoryStep;
import ucd.pacc.model.JoinStep;
import ucd.pacc.model.MultiComponentStep;
import ucd.pacc.model.PluginStep;
import ucd.pacc.model.Property;
import ucd.pacc.model.PropertyContainer;
import ucd.pacc.model.ReleaseLockStep;
import ucd.pacc.model.RemoveInventoryStatusStep;
import ucd.pacc.model.ResourceStep;
import ucd.pacc.model.ResourceTagName;
import ucd.pacc.model.RoleBasedTaskApprovalRestriction;
import ucd.pacc.model.RunGenericProcessStep;
import ucd.pacc.model.RunOnFirstOnlineResourceOnlyStep;
import ucd.pacc.model.RunOperationalProcessForMultipleComponentsStep;
import ucd.pacc.model.SetFinalProcessStatusStep;
import ucd.pacc.model.Step;
import ucd.pacc.model.StepAction;
import ucd.pacc.model.StepGraph;
import ucd.pacc.model.StepGraphContainer;
import ucd.pacc.model.Stringish;
import ucd.pacc.model.SwitchStep;
import ucd.pacc.model.TaskApprovalRestriction;

/**
 * Writes a step graph in the server's JSON form: the steps as "children", then the finish step,
 * and every action as one of the "edges". A for-each step holds its nested graph as its child of
 * type "graph".
 */
public class GraphJsonBuilder {
    /**
     * Optional top-level comment; it stays set across process calls until it is changed.
     */
    private String comment;
    /**
     * Result of the latest process call; null until process runs.
     */
    private JsonObject json;

    /**
     * A null comment writes no "comment" key.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void process(StepGraph graph) {
        JsonObjectBuilder builder = createGraph(graph);
        // Only the outermost graph gets the comment: nested graphs are built by createGraph
        // directly and never see this field.
        if (comment != null) {
            builder.add("comment", comment);
        }
        json = builder.build();
    }

    public JsonObject getJson() {
        return json;
    }

    /**
     * The start step is no child: its actions are the first edges, without "from".
     */
    private JsonObjectBuilder createGraph(StepGraph graph) {
        // Edges are collected in a single array. The start step's actions come first as ALWAYS
        // edges, then each step's edges are added right after that step is written, so their order
        // follows graph.getSteps(). The finish step is appended last as a child and contributes no
        // edges; for a graph with steps A and B, the children read A, B, finish.
        JsonArrayBuilder children = Json.createArrayBuilder();
        JsonArrayBuilder edges = Json.createArrayBuilder();
        addEdges(null, graph.getStartStep().getActions(), "ALWAYS", edges);
        for (Step step : graph.getSteps()) {
            children.add(createStep(step));
            addEdges(step, edges);
        }
        children.add(createStep(graph.getFinishStep()));
        return Json.createObjectBuilder().add("children", children).add("edges", edges);
    }

    private JsonObject createStep(Step step) {
        // Every step gets a name and a type; the remaining keys depend on its class.
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("name", step.getName().getValue())
                .add("type", step.getPacStepKeyword());

        // This is an else-if chain, so a step gets only the first matching type's keys. For
        // instance, an AbstractManualTaskStep is written before the for-each and app-process
        // checks are reached, and a step that matches none of the types adds no type-specific
        // keys.
        if (step instanceof PluginStep) {
            addPluginSettings((PluginStep) step, builder);
        } else if (step instanceof AcquireLockStep) {
            builder.add("lockName", ((AcquireLockStep) step).getLock().getValue());
        } else if (step instanceof ReleaseLockStep) {
            builder.add("lockName", ((ReleaseLockStep) step).getLock().getValue());
        } else if (step instanceof SetFinalProcessStatusStep) {
            // The final status uses its JSON keyword, whereas the inventory statuses below are
            // written by their plain value.
            builder.add("status", ((SetFinalProcessStatusStep) step).getStatus().getJsonKeyword());
        } else if (step instanceof AddInventoryStatusStep) {
            builder.add("status", ((AddInventoryStatusStep) step).getStatus().getValue());
        } else if (step instanceof RemoveInventoryStatusStep) {
            builder.add("status", ((RemoveInventoryStatusStep) step).getStatus().getValue());
        } else if (step instanceof AddProcessWarningStep) {
            builder.add("message", ((AddProcessWarningStep) step).getWarning().getValue());
        } else if (step instanceof SwitchStep) {
            builder.add("expression", ((SwitchStep) step).getExpression().getValue());
        } else if (step instanceof RunGenericProcessStep) {
            RunGenericProcessStep genericStep = (RunGenericProcessStep) step;
            builder.add("processName", genericStep.getProcess().getValue());
            // resourcePath is omitted when absent, but ignoreChildWarnings is always written.
            genericStep.getResourcePath().ifPresent(path -> builder.add("resourcePath", path.getValue()));
            builder.add("ignoreChildWarnings", genericStep.isIgnoreChildWarnings());
        } else if (step instanceof ComponentRunComponentProcessStep) {
            builder.add("processName", ((ComponentRunComponentProcessStep) step).getProcess().getValue());
        } else if (step instanceof AbstractManualTaskStep) {
            addManualTaskSettings((AbstractManualTaskStep) step, builder);
            // Generic tasks add their comment settings after the shared manual-task keys.
            if (step instanceof GenericManualTaskStep) {
                GenericManualTaskStep genericTask = (GenericManualTaskStep) step;
                builder.add("commentRequired", genericTask.isCommentRequired());
                genericTask.getCommentPrompt().ifPresent(prompt -> builder.add("commentPrompt", prompt.getValue()));
            }
        } else if (step instanceof ForEachAgentStep) {
            ForEachAgentStep forEachStep = (ForEachAgentStep) step;
            // Both for-each kinds share one writer and differ only in which concurrency limit
            // becomes maxIteration.
            addForEachSettings(forEachStep.getMaxConcurrentAgents(), forEachStep.getTags(), builder);
        } else if (step instanceof ForEachResourceTagStep) {
            ForEachResourceTagStep forEachStep = (ForEachResourceTagStep) step;
            addForEachSettings(forEachStep.getMaxConcurrentTags(), forEachStep.getTags(), builder);
        } else if (step instanceof AppProcessStep) {
            addAppProcessSettings((AppProcessStep) step, builder);
        }

        // Properties and a nested graph are checked separately from the chain above, so a step can
        // have both in addition to its type-specific keys.
        if (step instanceof PropertyContainer) {
            builder.add("properties", createProperties(((PropertyContainer) step).getProperties()));
        }
        if (step instanceof StepGraphContainer) {
            // The nested graph is built by the same createGraph, so nesting recurses to any depth.
            // It is tagged with type "graph" and placed as the single element of the step's
            // children array.
            builder.add("children", Json.createArrayBuilder()
                    .add(createGraph(((StepGraphContainer) step).getGraph()).add("type", "graph")));
        }
        return builder.build();
    }

    private void addPluginSettings(PluginStep step, JsonObjectBuilder builder) {
        // Plugin and command are always written. workingDir and preconditionScript appear only
        // when present, and postProcessingScript appears only when there is at least one
        // post-processing property, as an object mapping names to expressions.
        builder.add("pluginName", step.getPlugin().getValue());
        builder.add("commandName", step.getCommand().getValue());
        step.getWorkingDirectory().ifPresent(dir -> builder.add("workingDir", dir.getValue()));
        step.getPreconditionScript().ifPresent(script -> builder.add("preconditionScript", script.getValue()));
        if (!step.getPostProcessingProperties().isEmpty()) {
            builder.add("postProcessingScript", createProperties(step.getPostProcessingProperties()));
        }
    }

    /**
     * A null approval restriction, which StepGraphBuilder gives a generic manual task whose
     * restrict-approval-to names neither deploying-user nor identities, writes nothing.
     */
    private void addManualTaskSettings(AbstractManualTaskStep step, JsonObjectBuilder builder) {
        step.getNotificationTemplate().ifPresent(template -> builder.add("notificationTemplate", template.getValue()));
        if (!step.getPropertyDefinitions().isEmpty()) {
            // A builder of its own, so each step's definitions are numbered from 0.
            PropertyDefinitionToJsonBuilder propertyDefinitionBuilder = new PropertyDefinitionToJsonBuilder();
            JsonArrayBuilder definitions = Json.createArrayBuilder();
            step.getPropertyDefinitions().stream()
                .map(propertyDefinitionBuilder::createPropertyDefinition)
                .forEach(definitions::add);
            builder.add("propertyDefinitions", definitions);
        }

        // Each restriction kind writes deployingUserOnly, which is true only for the
        // deploying-user kind; the role and identity kinds add their data beside a false value.
        // StepExtractorManualTask reads these back in the matching order: any-user gives
        // {"deployingUserOnly": false}, which fails its true check and has neither data key, so it
        // returns any-user again.
        TaskApprovalRestriction restriction = step.getApprovalRestriction();
        if (restriction instanceof AnyUserTaskApprovalRestriction) {
            builder.add("deployingUserOnly", false);
        } else if (restriction instanceof DeployingUserTaskApprovalRestriction) {
            builder.add("deployingUserOnly", true);
        } else if (restriction instanceof RoleBasedTaskApprovalRestriction) {
            RoleBasedTaskApprovalRestriction roleRestriction = (RoleBasedTaskApprovalRestriction) restriction;
            JsonArrayBuilder roles = Json.createArrayBuilder();
            // Role names keep the restriction's order.
            roleRestriction.getRestrictions().forEach(role -> roles.add(role.getRole().getValue()));
            builder.add("deployingUserOnly", false);
            builder.add("roleRestrictionData", Json.createObjectBuilder()
                    .add("contextType", roleRestriction.getJsonKeyword())
                    .add("roleRestrictions", roles));
        } else if (restriction instanceof IdentityBasedTaskApprovalRestriction) {
            IdentityBasedTaskApprovalRestriction identityRestriction = (IdentityBasedTaskApprovalRestriction) restriction;
            builder.add("deployingUserOnly", false);
            builder.add("identities", Json.createObjectBuilder()
                    .add("users", createArray(identityRestriction.getUsers()))
                    .add("groups", createArray(identityRestriction.getGroups())));
        }
    }

    /**
     * Tags are written by id only.
     */
    private void addForEachSettings(Concurrency maxIteration, List<ResourceTagName> tags, JsonObjectBuilder builder) {
        // Concurrency is written as a string, so a value of 5 becomes "5".
        builder.add("maxIteration", toJsonString(maxIteration));
        JsonArrayBuilder tagArray = Json.createArrayBuilder();
        // The id holds the tag name's value, so a tag named web becomes {"id": "web"}.
        tags.forEach(tag -> tagArray.add(Json.createObjectBuilder().add("id", tag.getValue())));
        builder.add("tags", tagArray);
    }

    /**
     * The ten application process steps share this writer; each key belongs to one of the
     * interfaces or classes the step has.
     */
    private void addAppProcessSettings(AppProcessStep step, JsonObjectBuilder builder) {
        // Unlike createStep, these checks are independent ifs, so a step collects keys from every
        // interface it implements; componentName appears only for a ComponentStep.
        if (step instanceof ComponentStep) {
            builder.add("componentName", ((ComponentStep) step).getComponent().getValue());
        }
        // These four keys are always written, whatever the step's interfaces; the precondition
        // script is written only when present.
        builder.add("processName", step.getProcess().getValue());
        builder.add("failFast", step.isFailFast());
        builder.add("ignoreChildWarnings", step.isIgnoreChildWarnings());
        builder.add("maxConcurrentProcesses", toJsonString(step.getMaxConcurrentProcesses()));
        step.getPreconditionScript().ifPresent(script -> builder.add("preconditionScript", script.getValue()));

        if (step instanceof ResourceStep) {
            ((ResourceStep) step).getByResourceTag().ifPresent(tag -> builder.add("resourceTag", tag.getValue()));
        }
        if (step instanceof MultiComponentStep) {
            MultiComponentStep multiStep = (MultiComponentStep) step;
            multiStep.getByComponentTag().ifPresent(tag -> builder.add("componentTag", tag.getValue()));
            // maxConcurrentComponents is always written for a multi-component step, while the
            // component tag is optional.
            builder.add("maxConcurrentComponents", toJsonString(multiStep.getMaxConcurrentComponents()));
        }
        if (step instanceof InventoryStep) {
            builder.add("inventoryStatus", ((InventoryStep) step).getTargetInventoryStatus().getValue());
        }
        if (step instanceof AppRemovalProcessStep) {
            // removalType uses the JSON keyword that the rollback and uninstall extractors parse
            // back with getForJsonKeyword.
            builder.add("removalType", ((AppRemovalProcessStep<?>) step).getRemovalType().getJsonKeyword());
        }
        if (step instanceof RunOnFirstOnlineResourceOnlyStep) {
            builder.add("runOnFirstOnlineResourceOnly",
                        ((RunOnFirstOnlineResourceOnlyStep) step).isRunOnFirstOnlineResourceOnly());
        }
        // changedComponents carries the mode's enum name and the component names in list order,
        // which is the shape StepExtractorApplicationRunComponentProcess reads.
        if (step instanceof ApplicationRunComponentProcessStep) {
            ((ApplicationRunComponentProcessStep) step).getByChangedComponent().ifPresent(selection ->
                builder.add("changedComponents", Json.createObjectBuilder()
                        .add("mode", selection.getMode().name())
                        .add("components", createArray(selection.getComponents()))));
        }
        // Only the mode is written for a tag selection, and only when a selection is present.
        if (step instanceof RunOperationalProcessForMultipleComponentsStep) {
            ((RunOperationalProcessForMultipleComponentsStep) step).getByChangedComponent().ifPresent(selection ->
                builder.add("changedComponentTag", Json.createObjectBuilder()
                        .add("mode", selection.getMode().name())));
        }
    }

    /**
     * An action-group step's edges go in the order success, failure, complete; a switch's in case
     * order, then the default case.
     */
    private void addEdges(Step step, JsonArrayBuilder edges) {
        // The step's name becomes every edge's "from"; steps that are none of the three kinds
        // below write no edges.
        String from = step.getName().getValue();
        if (step instanceof ActionGroupStep) {
            ActionGroup actionGroup = ((ActionGroupStep) step).getActionGroup();
            // The success, failure and complete groups are each optional and map to the edge types
            // SUCCESS, FAILURE and ALWAYS.
            actionGroup.getActionsOnSuccess().ifPresent(actions -> addEdges(from, actions.getActions(), "SUCCESS", edges));
            actionGroup.getActionsOnFailure().ifPresent(actions -> addEdges(from, actions.getActions(), "FAILURE", edges));
            actionGroup.getActionsOnComplete().ifPresent(actions -> addEdges(from, actions.getActions(), "ALWAYS", edges));
        } else if (step instanceof SwitchStep) {
            SwitchStep switchStep = (SwitchStep) step;
            for (SwitchStep.SwitchStepMatchCase kase : switchStep.getMatchCases()) {
                // Each action of a case produces its own VALUE edge carrying the case's match, so
                // a case "prod" with two actions writes two edges, both with value "prod".
                kase.getActions().forEach(action ->
                    edges.add(createEdge(from, action, "VALUE").add("value", kase.getMatch().getValue())));
            }
            switchStep.getDefaultCase().ifPresent(kase -> addEdges(from, kase.getActions(), "DEFAULT", edges));
        } else if (step instanceof JoinStep) {
            // A join's actions always lead on as ALWAYS edges.
            addEdges(from, ((JoinStep) step).getActions(), "ALWAYS", edges);
        }
    }

    private void addEdges(String from, List<StepAction> actions, String type, JsonArrayBuilder edges) {
        // One edge per action, in list order; an empty list adds nothing.
        actions.forEach(action -> edges.add(createEdge(from, action, type)));
    }

    /**
     * A null from, as for the start step's actions, writes no "from" key. An action that finishes
     * leads to the finish step by its name.
     */
    private JsonObjectBuilder createEdge(String from, StepAction action, String type) {
        JsonObjectBuilder edge = Json.createObjectBuilder();
        if (from != null) {
            edge.add("from", from);
        }
        return edge.add("to", action.getTarget().getValue()).add("type", type);
    }

    private JsonObjectBuilder createProperties(List<Property> properties) {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        // Keys are property names mapped to expression text; with the JSON-P builder, a later
        // property of the same name replaces the earlier one.
        properties.forEach(property -> builder.add(property.getName().getValue(), property.getExpression().getValue()));
        return builder;
    }

    private JsonArrayBuilder createArray(List<? extends Stringish> values) {
        JsonArrayBuilder builder = Json.createArrayBuilder();
        // Values are written as plain strings in list order.
        values.forEach(value -> builder.add(value.getValue()));
        return builder;
    }

    private static String toJsonString(Concurrency concurrency) {
        // Writes the concurrency's value through String.valueOf, so the server gets text rather
        // than a JSON number.
        return String.valueOf(concurrency.getValue());
    }
}
