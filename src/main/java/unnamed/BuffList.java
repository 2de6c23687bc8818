/*
 * Keeps the status effects on one Mob in an array whose first `count` slots are live. `add` either
 * merges a new Spell into an existing one with the same id (stacking, larger value, longer
 * duration) or appends it, possibly creating an Aura. Every removal goes through `removeAt`, which
 * zeroes the duration, re-evaluates aura activation via `refreshGroup`, tells the owner's data via
 * `removeBuff`, and shifts later entries down. `tickTimers` counts durations and `tickStacks`
 * counts stacks; loops that remove decrement `i` so the shifted entry is not skipped.
 */
package unnamed;

/**
 * 状态效果列表.
 */
public final class BuffList
{
    //状态效果列表
    private Spell[] effects;
    /**
     * Mob whose data receives `applyBuff` / `removeBuff` and whose immunities filter new effects.
     */
    private Mob owner;
    /**
     * Number of live entries; slots at `count` and above are null after a removal.
     */
    public int count;

    /**
     * Starts with room for five effects; `append` grows the array one slot at a time.
     */
    public BuffList(Mob owner)
    {
        effects = new Spell[5];
        this.owner = owner;
    }

    //移除与指定类型相同的状态
    public final void removeByType(int id)
    {
        for (int i = 0; i < count; i++)
        {
            Spell effect;

            if ((effect = effects[i]).getId() == id)
            {
                removeAt(i);
                // The entry after the removed one moved into slot `i`, so the index is checked
                // again.
                i--;
            }
        }
    }

    public final void removeByFlags(int clearFlags)
    {
        // A zero mask would match nothing, so the scan is skipped.
        if (clearFlags == 0)
            return;
        
        for (int i = 0; i < count; i++)
        {
            Spell effect;

            if (((effect = effects[i]).flags & clearFlags) != 0)
            {
                //移除影响
                removeAt(i);
                i--;
            }
        }
    }
    
    //刷新一组状态效果
    private final void refreshGroup(Spell arg)
    {
        Aura parentAura;
        
        // Effects without an aura take no part in grouping.
        if ((parentAura = arg.aura) == null)
            return;

        //移除旧的光环
        if (parentAura != null && arg.duration == 0)
        {
            parentAura.dispose();
            arg.aura = null;
        }

        int eligibleCount = 0;
        Spell[] auraGroup = new Spell[count];
        Spell effect;
        Aura currentAura;
        
        //获取所有同源状态效果
        for (int i = 0; i < count; i++)
        {
            //符合条件的添加进组
            if ((currentAura = (effect = effects[i]).aura) != null && currentAura.id == parentAura.id)
            {
                currentAura.setActive(false);
                auraGroup[eligibleCount] = effects[i];
                eligibleCount++;
            }
        }

        //如果一个都没有……
        if (eligibleCount == 0)
            return;

        //如果这个状态效果是永久的
        if (arg.duration == -1)
        {
            arg.aura.setActive(true);
            return;
        }

        //排序同源状态效果
        for (int j = 0; j < eligibleCount; j++)
        {
            int k;
            
            //如果是永久的就跳过
            if (auraGroup[j].duration == -1)
                continue;
            
            //比较队中的其他状态
            for (k = eligibleCount - 1; k > j; k--)
            {
                //如果是永久的就跳过
                if (auraGroup[k].duration == -1)
                    continue;
                
                //如果后面的状态时间更长就交换位置
                if (auraGroup[k].duration >= auraGroup[j].duration)
                {
                    effect = auraGroup[k];
                    auraGroup[k] = auraGroup[j];
                    auraGroup[j] = effect;
                }
            }
        }

        //只启用第一个
        auraGroup[0].aura.setActive(true);
    }

    //更新差分状态效果
    public final void tickStacks()
    {
        // Each timed entry loses one stack per call; an entry at one stack or fewer is removed
        // instead.
        for (int i = 0; i < count; i++)
        {
            Spell effect;

            if (!(effect = effects[i]).isTimed())
                continue;

            if (effect.stacks > 1)
                effect.stacks--;
            else
            {
                removeAt(i);
                i--;
            }
        }
    }

    //检查状态效果
    public final boolean hasType(int id)
    {
        for (int i = 0; i < count; i++)
        {
            if (effects[i].getId() == id)
                return true;
        }

        return false;
    }

    //检查状态效果标记
    public final boolean hasFlags(int clearFlags)
    {
        for (int i = 0; i < count; i++)
        {
            if ((effects[i].flags & clearFlags) != 0)
                return true;
        }

        return false;
    }
    
    //添加状态效果
    public final boolean add(Spell arg)
    {
        // Returns false only when a different persistent effect is already present and the new one
        // is also persistent.
        Spell marker;
        
        //持续时间为0的状态无效
        if (arg.duration == 0)
            return true;

        //免疫
        if (owner.isImmune(arg))
            return true;

        //检查是否已有持续状态
        if ((marker = findActive()) != null && arg.isPersistent())
        {
            // For the same persistent id, only the duration merges: the larger of the two, or -1
            // if either is permanent; for example, 3 and 6 give 6, while 3 and -1 give -1.
            if (marker.getId() != arg.getId())
                return false;
            else
            {
                //取较长的持续时间
                if (arg.duration != -1 && marker.duration != -1)
                    marker.duration = (short)Math.max(marker.duration, arg.duration);
                //如果任何一方是永久持续，就不设置时间了
                else marker.duration = -1;
                
                return true;
            }
        }
        
        // The effect is bound to the owner before any merge reads or copies from it.
        arg.bindTo(owner);

        boolean applied = false;
        
        // A negative max stack always appends a separate entry.
        if (arg.getMaxStack() >= 0)
        {
            Spell existing;
            
            for (int i = 0; i < count; i++)
            {
                //检查旧的状态效果
                if ((existing = effects[i]).getId() != arg.getId())
                    continue;

                //沿用旧状态的光环
                arg.aura = existing.aura;
                //复位状态
                existing.reset();

                //如果可以叠加就递增
                if (arg.getMaxStack() > 0 && existing.stacks < existing.getMaxStack())
                {
                    existing.stacks++;
                    existing.value = (arg.value * existing.stacks);
                }
                else existing.value = Math.max(existing.value, arg.value);

                applied = true;
                existing.duration = (short)Math.max(existing.duration,
                                                  arg.duration);
                if (arg.duration < 0)
                    existing.duration = -1;

                //将合并后的时间同步给arg
                arg.duration = existing.duration;
                existing.refresh((byte)1);
                break;
            }

            // After a type-8 merge, any effect the owner is now immune to is removed.
            if (arg.type == 8)
            {
                for (int i = 0; i < count; i++)
                {
                    //如果免疫该状态就删除
                    if (owner.isImmune(effects[i]))
                    {
                        removeAt(i);
                        i--;
                    }
                }
            }
        }

        //如果没有叠加就添加新的
        if (!applied)
        {
            append(arg);

            //添加光环
            if ((arg.type == 1 || arg.type == 7 || arg.type == 8 || arg.type == 5 || arg.type == 9 || arg.type == 10) && arg.aura == null
                   && arg.kind > 0)
            {
                Aura buffAura = Mob.createAura(arg.kind, arg.getFlags(),
                                               owner, owner);

                //不是默认单位时光环不激活
                if (!owner.equals(owner.defaultOwner))
                    buffAura.setActive(false);

                buffAura.sticky = false;
                owner.addAura(buffAura);
                arg.aura = buffAura;
            }
        }

        return true;
    }
    
    public final void refreshAll()
    {
        Spell effect;
        
        for (int i = 0; i < count; i++)
        {
            if ((effect = effects[i]).kind > 0)
                refreshGroup(effect);
        }
    }
    
    private final void append(Spell arg)
    {
        // Grows by exactly one slot when full; the owner's data is updated before the entry is
        // stored.
        if (count == effects.length)
        {
            Spell[] temp = new Spell[count + 1];
            System.arraycopy(effects, 0, temp, 0, count);
            effects = temp;
        }

        owner.data.applyBuff(arg);
        effects[count] = arg;
        count++;
    }
    
    //更新计时状态
    public final void tickTimers()
    {
        for (int i = 0; i < count; i++)
        {
            Spell effect;

            // Permanent (-1) effects never tick down; for example, duration 1 becomes 0 and is
            // removed on this call.
            if ((effect = effects[i]).duration == -1)
                continue;

            effect.duration--;
            
            if (effect.duration <= 0)
            {
                removeAt(i);
                i--;
            }
        }
    }

    //寻找持续状态
    private final Spell findActive()
    {
        // Returns the first persistent effect in list order, or null if there is none.
        Spell effect;

        for (int i = 0; i < count; i++)
        {
            if ((effect = effects[i]).isPersistent())
                return effect;
        }

        return null;
    }

    /**
     * Reads the raw slot; callers keep `index` below `count` to get a live effect.
     */
    public final Spell get(int index)
    {
        return effects[index];
    }

    public final void clear()
    {
        Spell effect;
        
        // Auras are disposed and buffs removed from the owner's data for each entry directly,
        // without `refreshGroup`, since the whole list is being emptied.
        for (int i = 0; i < count; i++)
        {
            if ((effect = effects[i]).kind > 0 && effect.aura != null)
            {
                effect.aura.dispose();
                effect.aura = null;
            }

            owner.data.removeBuff(effect);
            effects[i] = null;
        }

        count = 0;
    }

    //移除指定状态效果
    public final boolean removeAt(int offset)
    {
        // An offset at or past `count` removes nothing and returns false.
        if (count > 0 && offset < count)
        {
            Spell target;
            Spell[] arr;
            int i;

            (target = (arr = effects)[offset]).duration = 0;
            
            if (target.kind > 0)
                refreshGroup(target);
            
            owner.data.removeBuff(target);

            if (count > 1)
            {
                // Shifts the entries after `offset` down one slot to keep live entries packed.
                for (i = offset; i < count; i++)
                {
                    //调整数组项前移
                    if (i < count - 1)
                        arr[i] = arr[i + 1];
                }
            }

            count--;
            //记住压缩数组之后必须删除数组末尾的最后一个元素
            arr[count] = null;
            return true;
        }
        
        return false;
    }

    
}
