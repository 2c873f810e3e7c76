package com.welrator.util;

/**
 * 
 * <br><br>Описание: Мультифлаг<br><br>
 *
 */
public abstract class Flags {

    private static final boolean debug = false;

    /**
     * Значение флага
     */
    protected int value;
    
    /**
     * Конструктор
     */
    protected Flags() {
        this.value = 0;
    }
    
    /**
     * Конструктор
     * 
     * @param f1 Набор флагов
     */
    protected Flags(Flag f1) {
        // Each flag is applied in turn, so a later flag sharing mask bits with an earlier one
        // replaces its bits.
        this.value = 0;
        this.set(f1);
    }

    /**
     * Конструктор
     * 
     * @param f1 Набор флагов
     * @param f2 Набор флагов
     */
    protected Flags(Flag f1, Flag f2) {
        this.value = 0;
        this.set(f1);
        this.set(f2);
    }

    /**
     * Конструктор
     * 
     * @param f1 Набор флагов
     * @param f2 Набор флагов
     * @param f3 Набор флагов
     */
    protected Flags(Flag f1, Flag f2, Flag f3) {
        this.value = 0;
        this.set(f1);
        this.set(f2);
        this.set(f3);
    }

    /**
     * Конструктор
     * 
     * @param f1 Набор флагов
     * @param f2 Набор флагов
     * @param f3 Набор флагов
     * @param f4 Набор флагов
     */
    protected Flags(Flag f1, Flag f2, Flag f3, Flag f4) {
        this.value = 0;
        this.set(f1);
        this.set(f2);
        this.set(f3);
        this.set(f4);
    }

    /**
     * Конструктор
     * 
     * @param f1 Набор флагов
     * @param f2 Набор флагов
     * @param f3 Набор флагов
     * @param f4 Набор флагов
     * @param f5 Набор флагов
     */
    protected Flags(Flag f1, Flag f2, Flag f3, Flag f4, Flag f5) {
        this.value = 0;
        this.set(f1);
        this.set(f2);
        this.set(f3);
        this.set(f4);
        this.set(f5);
    }

    /**
     * Установка значения флага
     * 
     * @param flag Флаг
     */
    public final void set(Flag flag) {
        // Replaces only the bits under the flag's mask and leaves all other bits unchanged.
        value = value & ~flag.bitmask | flag.bitvalue;
    }

    /**
     * Получение значения
     * 
     * @param maska Маска
     * @return Значение
     */
    public final int get(Flag maska) {
        // Returns the raw bits under the mask, not shifted down.
        return value & maska.bitmask;
    }

    /**
     * Сброс значения
     * 
     * @param flag Флаг
     */
    public final void clear(Flag flag) {
        // Zeroes the mask bits. For a flag with value 0 this makes isSet true.
        value = value & ~flag.bitmask;
    }

    /**
     * Сброс значения
     */
    public final void clear() {
        value = 0;
    }
    
    /**
     * Проверка флага на установленное значение
     *
     * @param flag Флаг 
     * @return <code>true</code> - Установлено, <code>false</code> - Иначе,
     */
    public final boolean isSet(Flag flag) {
        return ((value & flag.bitmask) == flag.bitvalue);
    }

    /**
     * Проверка флагов на установленное значение
     *
     * @param flag1 Флаг 
     * @param flag2 Флаг 
     * @return <code>true</code> - Установлено, <code>false</code> - Иначе,
     */
    public final boolean isSet(Flag flag1, Flag flag2) {
        return (this.isSet(flag1) && this.isSet(flag2));
    }

    /**
     * Проверка флагов на установленное значение
     *
     * @param flag1 Флаг 
     * @param flag2 Флаг 
     * @param flag3 Флаг 
     * @return <code>true</code> - Установлено, <code>false</code> - Иначе,
     */
    public final boolean isSet(Flag flag1, Flag flag2, Flag flag3) {
        return (this.isSet(flag1) && this.isSet(flag2) && this.isSet(flag3));
    }

    /**
     * Проверка флагов на установленное значение
     *
     * @param flag1 Флаг 
     * @param flag2 Флаг 
     * @param flag3 Флаг 
     * @param flag4 Флаг 
     * @return <code>true</code> - Установлено, <code>false</code> - Иначе,
     */
    public final boolean isSet(Flag flag1, Flag flag2, Flag flag3, Flag flag4) {
        return (this.isSet(flag1) && this.isSet(flag2) && this.isSet(flag3) && this.isSet(flag4));
    }

    
    /**
     * Проверка флага на не установленное значение
     *
     * @param flag Флаг
     * @return <code>true</code> - Не Установлено, <code>false</code> - Иначе,
     */
    public final boolean isClear(Flag flag) {
        // This is exactly the negation of isSet, so a zero-value flag is clear only when some of
        // its mask bits are 1.
        if ((value & flag.bitmask) != flag.bitvalue)
            return true;
        return false;
    }

    /**
     * Checks whether a flag belongs to getFlags by equals, meaning the same mask and the same
     * value.
     */
    private final boolean _isFlagValid(Flag flag) {
        Flag[] flags = this.getFlags();
        for (int i = 0; i < flags.length; i++ ) {
            if (flags[i].equals(flag)) 
                return true;
        }
        return false;
    }

    /**
     * Получение значения
     * 
     * @return Значение
     */
    public final int getValue()  {
        return value;
    }
    
    /**
     * Установка значения
     * 
     * @param value Значение
     */
    public final void setValue(int value)  {
        // Stores the value as given; no bits are checked against getFlags.
        this.value = value;
    }

    /**
     * Сериализация
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        sb.append(Integer.toHexString(value));
        sb.append('{');
        Flag[] flags = getFlags();
        boolean first = true;
        // Lists every flag from getFlags that matches, in array order, so overlapping flags can
        // all appear.
        for (int i = 0; i < flags.length; i++) {
            if (this.isSet(flags[i])) {
                if (first)
                    first = false;
                else
                    sb.append(',');
                sb.append(flags[i].name);
            }
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Получение массива флагов
     * 
     * @return массив флагов
     */
    public abstract Flag[] getFlags();
}
