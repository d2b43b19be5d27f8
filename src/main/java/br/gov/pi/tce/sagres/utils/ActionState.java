package br.gov.pi.tce.sagres.utils;

/**
 * Estado da ação em curso numa tela de cadastro.
 */
public class ActionState {
}
