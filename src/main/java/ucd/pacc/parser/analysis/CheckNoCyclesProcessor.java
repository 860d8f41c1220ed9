package ucd.pacc.parser.analysis;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import ucd.pacc.model.Step;
import ucd.pacc.model.StepAction;
import ucd.pacc.model.StepName;
import ucd.pacc.parser.ParseException;
import ucd.pacc.util.StepGraphProcessor;

/**
 * Fails on a step that its own actions, followed through the graph, start again. Needs the
 * graph's by-name map filled and every action target in it.
 */
public class CheckNoCyclesProcessor extends StepGraphProcessor<CheckNoCyclesProcessor> {

    @Override
    protected void processStep(Step step) throws ParseException {
        Set<StepName> visited = new HashSet<>();
        Deque<Step> toVisit = new ArrayDeque<>();
        toVisit.push(step);
        while (!toVisit.isEmpty()) {
            for (StepAction action : toVisit.pop().getAllActions()) {
                if (action.getTarget().equals(step.getName())) {
                    throw new ParseException(step.getPosition(), "Step " + step.getName() + " is in a cycle");
                }
                if (visited.add(action.getTarget())) {
                    toVisit.push(getStepGraph().getStepsByName().get(action.getTarget()));
                }
            }
        }
    }

    @Override
    protected CheckNoCyclesProcessor createNestedInstance() {
        return new CheckNoCyclesProcessor();
    }
}
