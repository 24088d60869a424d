// Stands in for the Paper server API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public final class EntityDamageEvent extends CancellableEvent {
    private final Entity entity;
    private final DamageCause cause;

    public EntityDamageEvent(Entity entity, DamageCause cause) {
        this.entity = entity;
        this.cause = cause;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    /**
     * Only five of Paper's many damage causes exist in this stub.
     */
    public enum DamageCause {
        LAVA,
        FIRE,
        FIRE_TICK,
        HOT_FLOOR,
        CONTACT
    }
}
