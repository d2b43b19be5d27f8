/*
 * Checks two utility rules by their observable results: which CPF strings are accepted, and how
 * FolhaPagamento turns BigDecimal amounts into Brazilian-formatted text and parses such text back.
 * Each test builds its own objects and needs no database.
 */
package br.gov.pe.tce.sagres.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.entity.FolhaPagamento;

import java.math.BigDecimal;
import org.junit.Test;

/** Regras em que importação, validação e cadastro se apoiam: CPF e valores formatados. */
public class RegrasTest {

    /**
     * Each rejected case varies an accepted one: a changed tenth digit, a changed last digit, a
     * repeated-digit number and a 10-digit string. For 52998224725 the first check digit is
     * 5·10+2·9+9·8+9·7+8·6+2·5+2·4+4·3+7·2 = 295, and 295 mod 11 = 9, so the digit is 11−9 = 2.
     */
    @Test
    public void cpfConfereOsDoisDigitosVerificadores() {
        assertTrue(CpfValidator.isValido("52998224725"));
        assertTrue(CpfValidator.isValido("11144477735"));
        assertFalse(CpfValidator.isValido("52998224715"));
        assertFalse(CpfValidator.isValido("52998224724"));
        // 11111111111 passes the mod-11 arithmetic (54 mod 11 = 10 gives a digit of 1), so the
        // validator must reject repeated digits on its own.
        assertFalse(CpfValidator.isValido("11111111111"));
        assertFalse(CpfValidator.isValido("5299822472"));
        assertFalse(CpfValidator.isValido(null));
    }

    /** FolhaPagamento formata com FormatadorValor e lê de volta pelos próprios setters. */
    @Test
    public void valorFormatadoVoltaAoMesmoNumeroNaFolha() {
        FolhaPagamento folha = new FolhaPagamento();
        folha.setRemuneracaoTotal(new BigDecimal("1234567.8"));
        folha.setRemuneracaoLiquida(new BigDecimal("0.5"));
        folha.getTipoFolha();
        // 1234567.8 needs dot thousands separators, a comma decimal separator and padding to two
        // places.
        assertEquals("1.234.567,80", folha.getRemuneracaoTotalFormatada());
        assertEquals("0,50", folha.getRemuneracaoLiquidaFormatada());
        // BigDecimal.equals compares scale, so this passes only if the value comes back with scale
        // 2 (1234567.80), not as the 1234567.8 that was set.
        assertEquals(new BigDecimal("1234567.80"), folha.getRemuneracaoTotal());
        folha.setVencimentoBaseFormatado("2.500,25");
        assertEquals(new BigDecimal("2500.25"), folha.getVencimentoBase());
    }
}
