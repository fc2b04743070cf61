// Stand-in for the traceback SDK's IAgent: the agent a bridge is made for; the project only passes it along.
package com.dralatec.traceback;

public interface IAgent {
}
