/*
 * Builds a StepGraph from one graph object of the server JSON in two passes. First, each child
 * becomes a step through the extractor that EXTRACTORS registers for its "type", and the step is
 * added to the graph and to a name map. The finish child is skipped, since the graph has its own
 * finish step. Then each edge becomes an action: an edge to the finish child's name targets the
 * finish step, any other edge gets a StepActionStart by name. The action is attached by source
 * step kind, or to the start step when "from" is absent. All failures are unchecked and carry the
 * position.
 */
package ucd.pacc.parser.json;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.json.JsonArray;
import javax.json.JsonObject;

import ucd.pacc.model.ActionGroup;
import ucd.pacc.model.ActionGroupStep;
import ucd.pacc.model.ActionsOnEvent;
import ucd.pacc.model.CaseMatch;
import ucd.pacc.model.JoinStep;
import ucd.pacc.model.ParseSourcePosition;
import ucd.pacc.model.Step;
import ucd.pacc.model.StepAction;
import ucd.pacc.model.StepActionFinish;
import ucd.pacc.model.StepActionStart;
import ucd.pacc.model.StepGraph;
import ucd.pacc.model.StepName;
import ucd.pacc.model.SwitchStep;
import ucd.pacc.parser.pac.PacKeywords;
import ucd.pacc.util.JsonUtil;

/**
 * Reads a graph object of the server JSON: its children become the steps, in their order, and its
 * edges the steps' actions. The child of type "finish" is the graph's finish step.
 */
public class GraphExtractor {
    /**
     * Has the same shape as the StepExtractor subclass constructors, so each can be registered as
     * a constructor reference.
     */
    private interface ExtractorFactory {
        StepExtractor<? extends Step> create(ParseSourcePosition position, JsonObject object, JsonUtil jsonUtil);
    }

    /**
     * Keyed by the JSON "type" string; the static block fills it once, and extract only reads it.
     */
    private static final Map<String, ExtractorFactory> EXTRACTORS = new HashMap<>();
    static {
        EXTRACTORS.put(PacKeywords.PLUGIN, StepExtractorPlugin::new);
        EXTRACTORS.put(PacKeywords.ACQUIRE_LOCK, StepExtractorAcquireLock::new);
        EXTRACTORS.put(PacKeywords.RELEASE_LOCK, StepExtractorReleaseLock::new);
        EXTRACTORS.put(PacKeywords.SET_FINAL_PROCESS_STATUS, StepExtractorSetFinalProcessStatus::new);
        EXTRACTORS.put(PacKeywords.ADD_INVENTORY_STATUS, StepExtractorAddInventoryStatus::new);
        EXTRACTORS.put(PacKeywords.REMOVE_INVENTORY_STATUS, StepExtractorRemoveInventoryStatus::new);
        EXTRACTORS.put(PacKeywords.ADD_PROCESS_WARNING, StepExtractorAddProcessWarning::new);
        EXTRACTORS.put(PacKeywords.SWITCH, StepExtractorSwitch::new);
        EXTRACTORS.put(PacKeywords.JOIN, StepExtractorJoin::new);
        EXTRACTORS.put(PacKeywords.FOR_EACH_AGENT, StepExtractorForEachAgent::new);
        EXTRACTORS.put(PacKeywords.FOR_EACH_RESOURCE_TAG, StepExtractorForEachResourceTag::new);
        EXTRACTORS.put(PacKeywords.APPLICATION_MANUAL_TASK, StepExtractorApplicationManualTask::new);
        EXTRACTORS.put(PacKeywords.GENERIC_MANUAL_TASK, StepExtractorGenericManualTask::new);
        EXTRACTORS.put(PacKeywords.RUN_GENERIC_PROCESS, StepExtractorRunGenericProcess::new);
        EXTRACTORS.put(PacKeywords.COMPONENT_RUN_COMPONENT_PROCESS, StepExtractorComponentRunComponentProcess::new);
        EXTRACTORS.put(PacKeywords.APPLICATION_RUN_COMPONENT_PROCESS, StepExtractorApplicationRunComponentProcess::new);
        EXTRACTORS.put(PacKeywords.APPLY_CONFIGURATION, StepExtractorApplyConfiguration::new);
        EXTRACTORS.put(PacKeywords.RUN_PROCESS_FOR_EACH_VERSION, StepExtractorRunProcessForEachVersion::new);
        EXTRACTORS.put(PacKeywords.INSTALL_COMPONENT, StepExtractorInstallComponent::new);
        EXTRACTORS.put(PacKeywords.UNINSTALL_COMPONENT, StepExtractorUninstallComponent::new);
        EXTRACTORS.put(PacKeywords.ROLLBACK_COMPONENT, StepExtractorRollbackComponent::new);
        EXTRACTORS.put(PacKeywords.INSTALL_MULTIPLE_COMPONENTS, StepExtractorInstallMultipleComponents::new);
        EXTRACTORS.put(PacKeywords.UNINSTALL_MULTIPLE_COMPONENTS, StepExtractorUninstallMultipleComponents::new);
        EXTRACTORS.put(PacKeywords.ROLLBACK_MULTIPLE_COMPONENTS, StepExtractorRollbackMultipleComponents::new);
        EXTRACTORS.put(PacKeywords.RUN_OPERATIONAL_PROCESS_FOR_MULTIPLE_COMPONENTS,
                StepExtractorRunOperationalProcessForMultipleComponents::new);
    }

    /**
     * Holds the graph JSON, the position used in every error message, and the JSON helper handed
     * on to each step extractor.
     */
    private final JsonObject graph;
    private final ParseSourcePosition position;
    private final JsonUtil jsonUtil;

    public GraphExtractor(JsonObject graph, ParseSourcePosition position, JsonUtil jsonUtil) {
        this.graph = graph;
        this.position = position;
        this.jsonUtil = jsonUtil;
    }

    public StepGraph extract() {
        StepGraph stepGraph = new StepGraph();
        // Two finish children end the run inside findUnique.
        Optional<String> finishName = jsonUtil.findUnique(graph, "$.children[?(@.type == 'finish')]", JsonObject.class)
                .map(finish -> finish.getString("name"));
        // Maps names to steps for this graph only; the edge pass uses it to find each edge's
        // source. A later child with a repeated name replaces the earlier entry.
        Map<String, Step> steps = new HashMap<>();
        for (JsonObject child : mustGetArray("children").getValuesAs(JsonObject.class)) {
            String type = child.getString("type");
            // The finish child gets no step of its own; edges to it are resolved through
            // finishName.
            if (type.equals(PacKeywords.FINISH))
                continue;
            ExtractorFactory factory = EXTRACTORS.get(type);
            // An unlisted type fails the whole read. For example, type "foo" on a child named "x"
            // reports that step "x" has unknown type "foo".
            if (factory == null)
                throw new RuntimeException(position + ": step \"" + child.getString("name", "") + "\" has unknown type \""
                        + type + "\"");
            // Builds a new extractor for this child and reads its step at once.
            Step step = factory.create(position, child, jsonUtil).extract();
            stepGraph.addStep(step);
            steps.put(step.getName().getValue(), step);
        }
        // Runs only after every child is read, so each edge's source can be looked up regardless
        // of child order.
        for (JsonObject edge : mustGetArray("edges").getValuesAs(JsonObject.class)) {
            String to = edge.getString("to");
            // Example: with a finish child named "End", an edge to "End" gives a StepActionFinish,
            // and an edge to "Deploy" gives a StepActionStart for "Deploy" without checking that
            // such a step exists. With no finish child, every edge becomes a start action.
            StepAction action = finishName.filter(to::equals).isPresent()
                    ? new StepActionFinish(stepGraph.getFinishStep())
                    : new StepActionStart(new StepName(to));
            // If "from" names no step read above, steps.get yields null, which matches none of the
            // instanceof checks in addAction and so ends in its unknown-step error.
            if (edge.containsKey("from"))
                addAction(steps.get(edge.getString("from")), edge, action);
            else
                stepGraph.getStartStep().addAction(action);
        }
        return stepGraph;
    }

    /**
     * A missing "children" or "edges" array fails here with the position and the key.
     */
    private JsonArray mustGetArray(String key) {
        JsonArray array = graph.getJsonArray(key);
        if (array == null)
            throw new RuntimeException(position + ": graph: missing array \"" + key + "\"");
        return array;
    }

    /**
     * The source step's kind decides where the action goes. Switch steps route it by edge type to
     * a case, join steps take it directly, and action group steps route it by outcome; any other
     * kind fails.
     */
    private void addAction(Step step, JsonObject edge, StepAction action) {
        String type = edge.getString("type");
        if (step instanceof SwitchStep)
            getSwitchCase((SwitchStep) step, edge, type).addAction(action);
        else if (step instanceof JoinStep)
            ((JoinStep) step).addAction(action);
        else if (step instanceof ActionGroupStep)
            getActionsOnEvent(((ActionGroupStep) step).getActionGroup(), type).addAction(action);
        else
            throw new RuntimeException(position + ": edge from unknown step \"" + edge.getString("from") + "\"");
    }

    /**
     * Finds or creates the case an edge belongs to, so several edges with one match value share
     * one case. Edge type "DEFAULT" selects the default case; any other type reads the edge's
     * "value" as the match.
     */
    private SwitchStep.SwitchStepCase getSwitchCase(SwitchStep step, JsonObject edge, String type) {
        if (type.equals("DEFAULT")) {
            // The default case is created on the first default edge, and later default edges reuse
            // it.
            if (!step.getDefaultCase().isPresent())
                step.setDefaultCase(Optional.of(new SwitchStep.SwitchStepDefaultCase()));
            return step.getDefaultCase().get();
        }
        CaseMatch match = new CaseMatch(edge.getString("value"));
        // Cases are matched by CaseMatch equality. For example, two edges with value "prod" add
        // both actions to one case, while "test" appends a second case, in edge order.
        return step.getMatchCases().stream().filter(kase -> kase.getMatch().equals(match)).findFirst()
                .orElseGet(() -> {
                    SwitchStep.SwitchStepMatchCase kase = new SwitchStep.SwitchStepMatchCase(match);
                    step.addMatchCase(kase);
                    return kase;
                });
    }

    /**
     * Edge types map to events: SUCCESS to success, FAILURE to failure, and ALWAYS to COMPLETE.
     * Any other type fails.
     */
    private ActionsOnEvent getActionsOnEvent(ActionGroup group, String type) {
        switch (type) {
        case "SUCCESS":
            return getOrAdd(group::getActionsOnSuccess, group::setActionsOnSuccess, ActionsOnEvent.Event.SUCCESS);
        case "FAILURE":
            return getOrAdd(group::getActionsOnFailure, group::setActionsOnFailure, ActionsOnEvent.Event.FAILURE);
        case "ALWAYS":
            return getOrAdd(group::getActionsOnComplete, group::setActionsOnComplete, ActionsOnEvent.Event.COMPLETE);
        default:
            throw new RuntimeException(position + ": unknown edge type \"" + type + "\"");
        }
    }

    /**
     * Creates the slot through the setter on first use, then reads it back through the getter, so
     * the returned object is the one the group holds.
     */
    private static ActionsOnEvent getOrAdd(Supplier<Optional<ActionsOnEvent>> getter,
            Consumer<Optional<ActionsOnEvent>> setter, ActionsOnEvent.Event event) {
        if (!getter.get().isPresent())
            setter.accept(Optional.of(new ActionsOnEvent(event)));
        return getter.get().get();
    }
}
