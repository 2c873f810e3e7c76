package com.welrator.payload;

import java.io.IOException;

/**
 * 
 * <br><br>Описание: Удачное завершение чтения payload. <br><br>
 * По сути - это не ошибка.<br><br>
 * Исключение возникает, когда чтение данных завершилось корректно.
 *
 */
public class PayloadReadedException extends IOException {
    
    /**
     * Конструктор
     */
    public PayloadReadedException() {
        // Raised to signal that a read ended normally; callers must catch it separately from real
        // IOException failures.
        super("PayloadIsReaded!");
    }
    
}
