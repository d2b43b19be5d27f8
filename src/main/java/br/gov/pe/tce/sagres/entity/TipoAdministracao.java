/*
 * Maps the TCE.TIPO_ADMINISTRACAO table to a JPA entity with a generated key, a required
 * description and the inverse side of the link from CodigoUGestora; toString shows only the
 * description.
 */
package br.gov.pe.tce.sagres.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Tipos de administração (direta, indireta...) das unidades gestoras.
 */
@Entity
@Table(name = "TIPO_ADMINISTRACAO", schema = "TCE")
public class TipoAdministracao extends EntityTCE {

  private static final long serialVersionUID = 1L;

  /**
   * Identity strategy: the database fills this on insert, so it stays null on a new instance until
   * it is persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_TIPOADMINISTRACAO", nullable = false)
  private Integer idTipoAdministracao;

  @Column(name = "DE_TIPOADMINISTRACAO", nullable = false, length = 100)
  private String descricao;

  /**
   * Inverse side: CodigoUGestora.tipoAdministracao owns the foreign key, so adding to this list
   * alone changes nothing in the database; by JPA default the list loads lazily.
   */
  @OneToMany(mappedBy = "tipoAdministracao")
  private List<CodigoUGestora> codigoUnidadeGestoraList;

  public TipoAdministracao() {}

  public Integer getIdTipoAdministracao() {
    return idTipoAdministracao;
  }

  public void setIdTipoAdministracao(Integer idTipoAdministracao) {
    this.idTipoAdministracao = idTipoAdministracao;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public List<CodigoUGestora> getCodigoUnidadeGestoraList() {
    return codigoUnidadeGestoraList;
  }

  public void setCodigoUnidadeGestoraList(List<CodigoUGestora> codigoUnidadeGestoraList) {
    this.codigoUnidadeGestoraList = codigoUnidadeGestoraList;
  }

  @Override
  public String toString() {
    return descricao;
  }
}
