// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.messages;

import rescuecore2.worldmodel.EntityID;

/** Something an agent sends to the kernel in a cycle. */
public interface Command {
    EntityID getAgentID();

    int getTime();
}
