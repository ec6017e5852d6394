/*
 * Tracks which resource URIs are available and tells a listener when all of a resource's
 * prerequisites have become available. addDependencies records a resource's prerequisites minus
 * those already available, and notifies at once if none remain. markAvailable removes a newly
 * available URI from every pending set, then reports and forgets each resource whose set becomes
 * empty. Without a listener, finished resources are still removed but not reported.
 */
package com.talbeza.android.nfbookreader.epub;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ResourceAvailability
{
    public static interface AvailabilityListener extends EventListener
    {
        public void onResourceAvailable(final String resourceURI);
    }

    /**
     * Only grows; a URI in this set is dropped from the prerequisites passed to later
     * addDependencies calls.
     */
    private final Set availableResources = new HashSet();

    private final Map pendingResources = new HashMap();

    private AvailabilityListener listener;

    public ResourceAvailability()
    {
    }

    public final void setListener(final AvailabilityListener listener)
    {
        this.listener = listener;
    }

    public final void markAvailable(final String resourceURI)
    {
        // A URI that is already marked makes add return false, so repeated calls notify nothing.
        if (this.availableResources.add(resourceURI))
        {
            final Iterator depends = this.pendingResources.entrySet().iterator();
            final AvailabilityListener listener = this.listener;
            while (depends.hasNext())
            {
                final Map.Entry entry = (Map.Entry)depends.next();
                final Set prerequisites = (Set)entry.getValue();
                prerequisites.remove(resourceURI);
                if (prerequisites.isEmpty())
                {
                    // Removing through the iterator lets the map change during the scan, so each
                    // pending resource is reported at most once.
                    depends.remove();
                    if (listener != null)
                        listener.onResourceAvailable((String)entry.getKey());
                }
            }
        }
    }

    public final void addDependencies(final String resourceURI, final Collection prerequisites)
    {
        // An empty collection returns without notifying, unlike a collection whose members are all
        // already available.
        if (prerequisites.isEmpty())
            return;
        final Set actual = new HashSet(prerequisites);
        actual.removeAll(this.availableResources);
        final Set current = (Set)this.pendingResources.get(resourceURI);
        // A resource that is already pending is never notified here, even if nothing new is
        // missing; otherwise the remaining prerequisites start or extend its pending set.
        if (current == null && actual.isEmpty())
        {
            if (this.listener != null)
                this.listener.onResourceAvailable(resourceURI);
        }
        else if (current == null)
            this.pendingResources.put(resourceURI, actual);
        else
            current.addAll(actual);
    }
}
