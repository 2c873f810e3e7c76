package com.welrator.util;

/**
 * 
 * <br><br>Описание: Бит флага<br><br>
 *
 */
public class Flag implements Comparable {
    
    /**
     * Маска
     */
    protected  int bitmask;

    /**
     * Значение
     */
    protected int bitvalue;
    
    /**
     * Наименование
     */
    protected String name;

    /**
     * Конструктор
     * 
     * @param bitmask Маска (а также значение) флага
     * @param name Наименование флага
     */
    protected Flag(int bitmask, String name) {
        // With only a mask, the flag counts as set when every bit of that mask is 1.
        this.bitmask = bitmask;
        this.bitvalue = bitmask;
        this.name = name;
    }
    
    /**
     * Конструктор
     * 
     * @param bitvalue Значение
     * @param bitmask Маска
     * @param name Наименование
     */
    protected Flag(int bitvalue, int bitmask, String name) {
        // The value must lie inside the mask. Example: value 0x2 with mask 0x6 is allowed, value
        // 0x8 is not.
        if ((bitvalue & bitmask) != bitvalue)
            throw new IllegalArgumentException("bitvalue is incompatible with bitmask value!");
        this.bitmask = bitmask;
        this.bitvalue = bitvalue;
        this.name = name;
    }
    
    
    /**
     * Проверка флага установлен или нет
     * 
     * @param value Значение (temp)
     * @return Установлен - <code>true</code>, в противном случае - <code>false</code>
     */
    public final boolean isSet(int value) {
        // All mask bits must equal the value, so a flag with value 0 counts as set when those bits
        // are clear.
        return (value & bitmask) == bitvalue;
    }
    
    /**
     * Установка флагов
     * 
     * @param value Значение (temp)
     * @return Значение
     */
    public final int setTo(int value) {
        // Clears the mask bits, then sets the value bits. Example: 0xF with mask 0x6 and value 0x2
        // gives 0xB.
        return (value & ~bitmask | bitvalue);
    }
   
    /**
     * Сравнивает текущий флаг с указанным: сначала по маске, затем по значению
     * 
     * @param o Флаг
     * @return Результат сравнения. 
     * Если текущий флаг больше - возвращается <code>1</code>,
     * если меньше - <code>-1</code>, если равны - <code>0</code>
     */
    public final int compareTo(Object o) {
        // Null sorts below every flag, and a non-Flag sorts above this one.
        if (o == null)
            return 1;
        if (o instanceof Flag) {
            Flag f = (Flag) o;
            // first compare mask, than value            
            if (bitmask > f.bitmask)
                return 1;
            else if (bitmask < f.bitmask)
                return -1;
            else if (bitvalue > f.bitvalue)
                return 1;
            else if (bitvalue < f.bitvalue)
                return -1;
            else
                return 0;
        } else {
            return -1;
        }
    }
    
    /**
     * Уникальный код
     *
     * @return Значение
     */
    public final int hashCode() {
        // Uses only the value, which is consistent with equals, since equal flags have equal
        // values.
        return bitvalue;
    }
    
    /**
     * Проверка на равенство с указанным объектом
     * 
     * @param obj Объект для проверки
     * @return <code>true</code> - если объекты равны, в противном случае <code>false</code>
     * 
     */
    public final boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof Flag) {
            Flag f = (Flag) obj;
            return (bitmask == f.bitmask && bitvalue == f.bitvalue);
        } else {
            return false;
        }
    }
    
    /**
     * Сериализация в строку
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Flag[ ");
        sb.append(name);
        sb.append(", 0x");
        sb.append(Integer.toHexString(bitvalue));
        // The mask is printed only when it differs from the value, for example Flag[ x, 0x2|0x6 ].
        if (bitvalue != bitmask) {
            sb.append("|0x");
            sb.append(Integer.toHexString(bitmask));
        }
        sb.append(" ]");
        return sb.toString();
    }
    
}
