package br.gov.pe.tce.sagres.util;

import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * Validação de CPF (dígitos verificadores) e confirmação sim/não.
 */
public class CpfValidator {

    /** CPF com 11 dígitos e dígitos verificadores corretos; false para null. */
    public static boolean isValido(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        for (int posicao = 9; posicao <= 10; posicao++) {
            int soma = 0;
            for (int i = 0; i < posicao; i++) {
                soma += (cpf.charAt(i) - '0') * (posicao + 1 - i);
            }
            int digito = 11 - soma % 11;
            if (digito >= 10) {
                digito = 0;
            }
            if (digito != cpf.charAt(posicao) - '0') {
                return false;
            }
        }
        return true;
    }

    /** Pergunta sim/não; devolve JOptionPane.OK_OPTION quando o usuário responde sim. */
    public static int confirmar(Component pai, String mensagem, String titulo) {
        int resposta = JOptionPane.showConfirmDialog(pai, mensagem, titulo, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        return resposta == JOptionPane.YES_OPTION ? JOptionPane.OK_OPTION : JOptionPane.NO_OPTION;
    }
}
