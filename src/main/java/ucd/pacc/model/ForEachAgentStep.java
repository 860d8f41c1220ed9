/*
 * Holds a nested step graph to run for each agent, the resource tags that pick the agents, and a
 * cap on how many agents run at once. The graph starts empty and can be replaced whole, while tags
 * are appended one by one.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Runs a nested process for each agent that has one of the step's tags.
 */
public class ForEachAgentStep extends ActionGroupStep implements StepGraphContainer {
    private StepGraph graph = new StepGraph();
    /**
     * Defaults to -1, the no-limit value, parsed through the same path as text from the server.
     */
    private Concurrency maxConcurrentAgents = Concurrency.createFromJsonString("-1");
    /**
     * Keeps order and duplicates; getTags returns this list itself.
     */
    private final List<ResourceTagName> tags = new ArrayList<>();

    public ForEachAgentStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    @Override
    public StepGraph getGraph() {
        return graph;
    }

    public void setGraph(StepGraph graph) {
        this.graph = graph;
    }

    public Concurrency getMaxConcurrentAgents() {
        return maxConcurrentAgents;
    }

    public void setMaxConcurrentAgents(Concurrency maxConcurrentAgents) {
        this.maxConcurrentAgents = maxConcurrentAgents;
    }

    public void addTag(ResourceTagName tag) {
        tags.add(tag);
    }

    public List<ResourceTagName> getTags() {
        return tags;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.FOR_EACH_AGENT;
    }
}
