/*
 * Holds a nested step graph to run for each tagged resource, the resource tags that pick them, and
 * a cap on how many run at once. The graph starts empty and can be replaced whole, while tags are
 * appended one by one.
 */
package ucd.pacc.model;

import java.util.ArrayList;
import java.util.List;

import ucd.pacc.parser.pac.PacKeywords;

/**
 * Runs a nested process for each resource that has one of the step's tags.
 */
public class ForEachResourceTagStep extends ActionGroupStep implements StepGraphContainer {
    private StepGraph graph = new StepGraph();
    /**
     * Defaults to -1, the no-limit value, parsed through the same path as text from the server.
     */
    private Concurrency maxConcurrentTags = Concurrency.createFromJsonString("-1");
    /**
     * Keeps order and duplicates; getTags returns this list itself.
     */
    private final List<ResourceTagName> tags = new ArrayList<>();

    public ForEachResourceTagStep(ParseSourcePosition position, StepName name) {
        super(position, name);
    }

    @Override
    public StepGraph getGraph() {
        return graph;
    }

    public void setGraph(StepGraph graph) {
        this.graph = graph;
    }

    public Concurrency getMaxConcurrentTags() {
        return maxConcurrentTags;
    }

    public void setMaxConcurrentTags(Concurrency maxConcurrentTags) {
        this.maxConcurrentTags = maxConcurrentTags;
    }

    public void addTag(ResourceTagName tag) {
        tags.add(tag);
    }

    public List<ResourceTagName> getTags() {
        return tags;
    }

    @Override
    public String getPacStepKeyword() {
        return PacKeywords.FOR_EACH_RESOURCE_TAG;
    }
}
