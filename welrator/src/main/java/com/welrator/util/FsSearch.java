package com.welrator.util;

import com.welrator.logger.LoggerOld;

import java.io.File;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 
 * <br><br>Описание: Осуществляет поиск объектов файловой системы. <br><br>
 * Возвращаемые результаты зависят от указанного запроса.<br><br>
 *
 */
public class FsSearch  {
    
    /**
     * Объект логирования
     */
    protected static LoggerOld log = LoggerOld.getLogger(FsSearch.class.getName());

    /**
     * Поиск поддиректорий
     * 
     * @param root Директория для поиска
     * @param dirPattern Шаблон для поиска
     * @return Перечисление
     */
    public static Enumeration searchDir(File root, Pattern dirPattern) {
        // The search runs lazily through the returned enumeration.
        return new InitDirSearch(root, dirPattern);
    }
    
    /**
     * Поиск файла в директории
     * 
     * @param root Директория для поиска
     * @param dirPattern Шаблон директории для поиска
     * @param filePattern Шаблон для поиска файла
     * @return Перечисление
     */
    public static Enumeration searchFile(File root, Pattern dirPattern, Pattern filePattern) {
        return new InitFileSearch(root, filePattern, dirPattern);
    }

    /**
     * Поиск файла в директории
     * 
     * @param root Директория для поиска
     * @param filePattern Шаблон для поиска файла
     * @return Перечисление
     */
    public static Enumeration searchFile(File root, Pattern filePattern) {
        // Equivalent to the three-argument form with a null directory pattern.
        return new InitFileSearch(root, filePattern, null);
    }
    
}
