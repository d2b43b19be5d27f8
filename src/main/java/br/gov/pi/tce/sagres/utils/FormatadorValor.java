package br.gov.pi.tce.sagres.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatação de valores monetários no padrão brasileiro, sem símbolo: "1.234,56".
 */
public class FormatadorValor {

    /** Recebe o número como BigDecimal.toString() (ex.: "1234.5") e devolve "1.234,50". */
    public static String formatar(String numero) {
        DecimalFormat formato = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
        return formato.format(new BigDecimal(numero.trim()));
    }
}
